/*
 * Records what each player's client reported about having the quartet mod, keyed by UUID. An
 * absent entry reads as locked, and HalleyAddon drops the entry on disconnect.
 */
package dev.ss05.halley;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

/** Whether each player's client has The Shooting Star - Stellar Quartet, as it told the server. */
public final class StellarQuartet {
    private static final Map<UUID, Boolean> TOLD = new ConcurrentHashMap<>();

    private StellarQuartet() {}

    public static void tell(class_3222 player, boolean quartet) {
        // A later report overwrites the earlier one, so a report of false locks the player again.
        TOLD.put(player.method_5667(), quartet);
    }

    /** Locked until the client says it has the quartet. */
    public static boolean unlocked(class_3222 player) {
        return TOLD.getOrDefault(player.method_5667(), false);
    }

    public static void forget(class_3222 player) {
        TOLD.remove(player.method_5667());
    }
}
