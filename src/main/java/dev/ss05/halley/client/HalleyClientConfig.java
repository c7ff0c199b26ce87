/*
 * Holds the client settings as a Toml read from the config directory, with the built-in DEFAULTS
 * text as the fallback for the whole file and for each key. Spec.load creates the file from
 * DEFAULTS when it is absent, then reads it and checks every setting once, falling back entirely
 * to DEFAULTS on any read or type failure. The static getters read from the shared values field,
 * so they return the file's values only after load has run and the defaults before it.
 */
package dev.ss05.halley.client;

import com.moandjiezana.toml.Toml;

import dev.ss05.halley.HalleyAddon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The client config, {@code config/shooting_star_addition-client.toml}: how the films and HUD
 * show, the music, the armed convergence weapons and the player's own opt-ins. A missing file is
 * written with the defaults so it can be edited.
 */
public final class HalleyClientConfig {
    /** How the caster's convergence film shows its weapons: frozen panels, or the split screen. */
    public enum ConvergenceFilm { PANELS, SPLIT }

    /** The file behind the settings. */
    public static final class Spec {
        private Spec() {}

        /** Reads the file, writing it first when it is missing; a broken one leaves the defaults. */
        public void load() {
            // The file name is fixed and resolved against Fabric's config directory, so the file
            // always sits directly in that folder.
            Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE);
            try {
                if (!Files.exists(file)) {
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, DEFAULTS);
                }
                // Wrapping the file in a Toml built from DEFAULTS means a key absent from the file
                // still answers with its default value.
                values = new Toml(new Toml().read(DEFAULTS)).read(file.toFile());
                // Every value is read once here, so one of the wrong type falls back to the defaults
                // now rather than failing later in a payload handler or a frame.
                noCooldown(); evacLift(); epic(); convergenceRing(); convergenceFilm();
                titleCards(); imperial(); stackMusic(); lunaMusic();
                // Casting each element makes a non-string entry in the convergence list throw
                // here, inside the catch, rather than when the list is used.
                convergence().forEach(String.class::cast);
            } catch (IOException | RuntimeException e) {
                HalleyAddon.LOG.error("Couldn't read {}, using the defaults", file, e);
                // Replacing values entirely drops any partly valid file, so one bad key resets
                // every setting to its default.
                values = new Toml().read(DEFAULTS);
            }
        }
    }

    public static final Spec SPEC = new Spec();

    private static final String FILE = "shooting_star_addition-client.toml";
    private static final String DEFAULTS = """
            # The Shooting Star Addition: SA Series - client settings, read at startup and on every join.

            # Your own opt-ins, sent to the server whenever it tells its settings.
            no_cooldown = true
            evac_lift = false
            epic = false

            # Stellar Convergence: the weapon ids to fire, whether to spread them on a ring round the
            # aim, and how the film shows them (panels or split).
            convergence = []
            convergence_ring = false
            convergence_film = "panels"

            title_cards = true
            # Feet and miles in Proxima's HUD instead of metres and kilometres.
            imperial = false
            # Let a new strike's music play over the last one's instead of stopping it.
            stack_music = false
            luna_music = true
            """;

    /**
     * The defaults are in place from class load, so the getters work even if load is never called.
     */
    private static Toml values = new Toml().read(DEFAULTS);

    private HalleyClientConfig() {}

    public static boolean noCooldown() {
        return values.getBoolean("no_cooldown");
    }

    public static boolean evacLift() {
        return values.getBoolean("evac_lift");
    }

    public static boolean epic() {
        return values.getBoolean("epic");
    }

    public static List<String> convergence() {
        return values.getList("convergence");
    }

    public static boolean convergenceRing() {
        return values.getBoolean("convergence_ring");
    }

    public static ConvergenceFilm convergenceFilm() {
        // Any value other than "split", in any letter case, gives PANELS.
        return values.getString("convergence_film").equalsIgnoreCase("split")
                ? ConvergenceFilm.SPLIT : ConvergenceFilm.PANELS;
    }

    public static boolean titleCards() {
        return values.getBoolean("title_cards");
    }

    public static boolean imperial() {
        return values.getBoolean("imperial");
    }

    public static boolean stackMusic() {
        return values.getBoolean("stack_music");
    }

    public static boolean lunaMusic() {
        return values.getBoolean("luna_music");
    }
}
