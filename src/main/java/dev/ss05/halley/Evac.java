/*
 * Remembers, for each player's UUID from method_5667, whether the evac lift is on. HalleyAddon
 * drops the entry on disconnect, and an absent entry reads as off.
 */
package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Each player's choice of the evac lift, which lifts a caster clear of their own strike. Off until chosen. */
public final class Evac {
    /**
     * Keyed by UUID, so no player object is held after it leaves; a ConcurrentHashMap lets
     * different threads read and write it without extra locking.
     */
    private static final Map<UUID, Boolean> CHOICE = new ConcurrentHashMap<>();

    private Evac() {}

    public static void choose(class_3222 player, boolean evacLift) {
        CHOICE.put(player.method_5667(), evacLift);
    }

    public static boolean on(class_3222 player) {
        return CHOICE.getOrDefault(player.method_5667(), false);
    }

    public static void forget(class_3222 player) {
        CHOICE.remove(player.method_5667());
    }
}
