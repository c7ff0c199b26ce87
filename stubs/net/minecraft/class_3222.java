// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a joined player, its chat and permissions.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final int permissionLevel;
    public class_3244 field_13987 = new class_3244(this);
    /** Every chat line sent to this player, as plain text. */
    public final List<String> chat = new ArrayList<>();

    /** permissionLevel: 4 for operators, 0 for everyone else. */
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, int permissionLevel) {
        super(world, profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    public void method_64398(class_2561 text) {
        // Kept in chat and printed rather than sent to a client as the game does.
        chat.add(text.getString());
        System.out.println("[chat] " + (text instanceof class_5250 styled ? styled.styled() : text.getString()));
    }

    public class_12096 method_75004() { return new class_12096(permissionLevel); }
}
