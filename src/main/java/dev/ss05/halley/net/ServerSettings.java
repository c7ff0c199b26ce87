/*
 * Holds the last no-cooldown settings the server sent. received stores both flags and then runs
 * onReceived, so the callback sees the new values; forget resets both flags to false without
 * running the callback.
 */
package dev.ss05.halley.net;

import org.jspecify.annotations.Nullable;

/** The client's copy of the server's no-cooldown settings, known once the server has sent them. */
public final class ServerSettings {
    /** Run on every settings payload that arrives. */
    public static @Nullable Runnable onReceived;

    private static boolean noCooldown;
    private static boolean survival;

    private ServerSettings() {}

    public static void received(boolean noCooldown, boolean survival) {
        ServerSettings.noCooldown = noCooldown;
        ServerSettings.survival = survival;
        if (onReceived != null) onReceived.run();
    }

    public static void forget() {
        noCooldown = false;
        survival = false;
    }
}
