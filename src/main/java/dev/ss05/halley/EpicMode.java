/*
 * Remembers, for each player's UUID from method_5667, whether epic mode is on. HalleyAddon drops
 * the entry when the player disconnects, and an absent entry reads as off.
 */
package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Each player's choice of Luna's epic mode (G on Luna's card): the longer moonfall. Off until chosen. */
public final class EpicMode {
    private static final Map<UUID, Boolean> CHOICE = new ConcurrentHashMap<>();

    private EpicMode() {}

    public static void choose(class_3222 player, boolean on) {
        CHOICE.put(player.method_5667(), on);
    }

    public static boolean on(class_3222 player) {
        // getOrDefault makes a player who never chose, or whose entry was forgotten, read as
        // false.
        return CHOICE.getOrDefault(player.method_5667(), false);
    }

    public static void forget(class_3222 player) {
        CHOICE.remove(player.method_5667());
    }
}
