// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));
    private final MinecraftServer server;
    private final class_3222 player;

    /** The player's own source, with the player's permission level. */
    public class_2168(class_3222 player) {
        this.server = player.method_51469().method_8503();
        this.player = player;
    }

    /** The console's source: every permission, no player, the overworld. */
    public class_2168(MinecraftServer server) {
        this.server = server;
        this.player = null;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public class_3218 method_9225() { return player != null ? player.method_51469() : server.method_30002(); }
    public class_243 method_9222() { return player != null ? player.method_73189() : class_243.field_1353; }
    public class_12096 method_75037() { return player != null ? player.method_75004() : new class_12096(4); }

    /**
     * toOps is ignored here, while the game also sends the feedback to other operators when it is
     * true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean toOps) {
        if (player != null) player.method_64398(feedback.get());
        else System.out.println("[console] " + feedback.get().getString());
    }
}
