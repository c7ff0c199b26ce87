package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_12099;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Shared "no cooldown" decisions for Stellar Remote skills.
 * <b>Whether the feature applies to you is your own choice.</b> By default it
 * is on; switch it for yourself with C in the remote's menu.
 */
public final class NoCooldown {
    /** Per-player choice, keyed by UUID; defaults to on. */
    private static final Map<UUID, Boolean> CHOICE = new ConcurrentHashMap<>();

    /** Set while a skill is being cast. */
    private static boolean casting;
    /** Set while a command forces a cast. */
    private static boolean forced;

    private NoCooldown() {}

    /** Does the feature apply to the player at all: config allows it and they haven't switched it off. */
    public static boolean appliesTo(class_3222 player) {
        // The config check comes first, so a stored choice can never switch the feature on when
        // config forbids it; a player with no stored choice counts as on.
        return allowed(player) && CHOICE.getOrDefault(player.method_5667(), true);
    }

    /** Enabled in config, and either allowed in survival or the player is in creative or spectator. */
    public static boolean allowed(class_3222 player) {
        // This is the master switch: when it is off, the survival setting and every player's
        // choice are ignored.
        if (!HalleyConfig.noCooldown()) return false;
        return HalleyConfig.noCooldownSurvival()
                || player.method_68878() || player.method_7325();
    }

    public static void casting(boolean on) {
        casting = on;
    }

    public static void forced(boolean on) {
        forced = on;
    }

    /** Whether the current cast is forced by a command. */
    public static boolean commandCast() {
        return forced;
    }

    /** True while casting, or while a command forces a cast. */
    public static boolean casting() {
        // A forced cast counts as casting even when the casting flag was never set.
        return casting || forced;
    }

    /**
     * Whether the Stellar Remote's cooldown is skipped as it would start after a cast: for a cast
     * that a command or the convergence forces, or for a player to whom the feature applies.
     */
    public static boolean skipsCooldown(class_3222 player) {
        return casting() || appliesTo(player);
    }

    /** Record the player's own choice. */
    public static void choose(class_3222 player, boolean on) {
        CHOICE.put(player.method_5667(), on);
    }

    /** The choice lives in memory; drop the player's stored choice. */
    public static void forget(class_3222 player) {
        // After this the player falls back to the default of on.
        CHOICE.remove(player.method_5667());
    }

    /**
     * Tell a player whether no cooldown is on. When it is off, only players
     * with the required permission are told how to turn it on.
     */
    public static void greet(class_3222 player) {
        boolean on = HalleyConfig.noCooldown();
        // When the feature is on, every player gets the message, whatever their permission.
        if (!on && !player.method_75004().hasPermission(class_12099.field_63210)) return;

        // Only the ON message uses this text.
        String who = HalleyConfig.noCooldownSurvival()
                ? "everyone" : "creative mode only";
        class_2561 line = class_2561.method_43470("[SA Series] ").method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(on
                        ? "No cooldown is ON here (" + who + "): Stellar Remote skills can be cast again straight away. Switch it for yourself in the remote's menu (H) with C."
                        : "No cooldown is OFF. Set no_cooldown = true (and no_cooldown_survival for survival players) in config/shooting_star_addition-common.toml to let players cast Stellar Remote skills back to back.").method_27692(class_124.field_1080));
        player.method_64398(line);
    }

}
