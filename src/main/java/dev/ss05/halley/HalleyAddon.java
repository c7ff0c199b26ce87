/*
 * Wires the mod into the server's lifecycle. At start it registers content and payloads and
 * installs the star bridge. Once the server is up it loads the config and pushes the settings to
 * every client. Each tick it advances the flares and the lingering work of Proxima, Luna and
 * Halley strikes. A join gets a greeting and the settings, a departure drops that player's four
 * in-memory choices, and stopping clears all static state so the next server starts empty.
 */
package dev.ss05.halley;

import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;
import dev.ss05.halley.net.AddonNetwork;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.MoonBuild;
import dev.ss05.halley.world.ProximaStrike;
import dev.ss05.halley.world.SolarFlares;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: its content, payloads, the star bridge and the server's lifecycle. */
public final class HalleyAddon implements ModInitializer {
    public static final String MOD_ID = "shooting_star_addition";
    public static final Logger LOG = LoggerFactory.getLogger("SA Series");

    /** An id in the mod's namespace; full asset paths only get the namespace added. */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        HalleyContent.register();
        AddonNetwork.register();
        // The client mixin may have installed it already; a second call does nothing.
        StarBridge.install();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Loading comes before sending, so clients get the file's values rather than the
            // defaults filled in when the class loaded.
            HalleyConfig.load();
            AddonNetwork.sendSettingsToAll(server);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once at the end of every server tick, so each lingering job advances one step
            // per tick.
            SolarFlares.tick(server);
            ProximaStrike.tickLingering(server);
            MoonBuild.tickLingering();
            Excavation.tickLingering();
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The greeting goes out before the settings, and both use the handler's field_14140,
            // the same class_3222 that DISCONNECT later forgets.
            NoCooldown.greet(handler.field_14140);
            AddonNetwork.sendSettings(handler.field_14140);
        });
        // Choices live in memory only, so a player who leaves starts again from the defaults.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            NoCooldown.forget(player);
            Evac.forget(player);
            EpicMode.forget(player);
            StellarQuartet.forget(player);
        });
        // Static state must not outlive its server: a single-player world is stopped and another opened.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Each clear matches a tick job registered above, and clearWards matches the bridge's
            // install, so nothing queued in one world carries over into the next.
            SolarFlares.clear();
            ProximaStrike.clearLingering();
            MoonBuild.clearLingering();
            Excavation.clearLingering();
            StarBridge.clearWards();
        });
    }
}
