// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a player with a profile and game mode.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    /** Game mode flags, set by the stand-in game. */
    public boolean creative;
    public boolean spectator;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.id());
    }

    public GameProfile method_7334() { return profile; }
    public boolean method_68878() { return creative; }

    @Override
    public boolean method_7325() { return spectator; }

    @Override
    public String method_5820() { return profile.name(); }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // All damage is blocked here, while the game's creative players still take damage that
        // bypasses invulnerability.
        if (!method_68878() && !method_7325()) return super.method_64397(world, source, amount);
        lastDamageSource = source;
        return false;
    }
}
