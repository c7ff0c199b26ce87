/*
 * Loads the common TOML config into static fields that the rest of the mod reads through getters,
 * and hands the same parsed Toml to ProximaConfig and MoonConfig for their sections. The fields
 * are filled from DEFAULTS when the class loads, so the getters have values before any server
 * starts. load replaces them at server start. Any failure while parsing or reading falls back to
 * DEFAULTS as a whole.
 */
package dev.ss05.halley;

import com.moandjiezana.toml.Toml;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The common config, {@code config/shooting_star_addition-common.toml}: no cooldown and Halley's
 * settings at the top, Proxima's and Luna's in their own sections. Read at server start; a missing
 * file is written with the defaults so it can be edited.
 */
public final class HalleyConfig {
    /** Halley's settings: how far the aim reaches, and the crater and trench at power 1. */
    public record Tuning(double reach, double craterRadius, double trenchLength) {}

    static final String FILE = "shooting_star_addition-common.toml";
    /** Written as it stands when the file is missing, and read under the file for any key it lacks. */
    static final String DEFAULTS = """
            # The Shooting Star Addition: SA Series - common settings, read when the server starts.

            # Master switch: Stellar Remote skills can be cast again straight away. Off, every
            # player's own choice and no_cooldown_survival are ignored.
            no_cooldown = true
            # Also for survival players; otherwise creative mode only.
            no_cooldown_survival = false
            # Chunks of crater work done per server tick.
            chunks_per_tick = 4

            [halley]
            reach = 256.0
            crater_radius = 14.0
            trench_length = 48.0

            [proxima]
            random_flares = false
            # The shortest gap between two random flares, and one chance in average_minutes each minute after it.
            min_minutes = 20
            average_minutes = 30
            # minor, major or cataclysm
            max_tier = "major"
            warning_seconds = 30
            # Solid blocks overhead that shelter from the flash and the wave.
            shelter_blocks = 3
            radiation_damage = 2.0
            carve_terrain = true
            flares_burn_plants = true
            player_knockback = 1.2
            mob_knockback = 1.0
            solar_residue = true

            [luna]
            moon_radius = 12.0
            crater_radius = 24.0
            molten_core = true
            """;

    private static boolean noCooldown;
    private static boolean noCooldownSurvival;
    private static int chunksPerTick;
    private static Tuning tuning;

    static {
        // Reading the defaults during class init means tuning is never null, and the call also
        // runs the two section classes' load.
        read(new Toml().read(DEFAULTS));
    }

    private HalleyConfig() {}

    public static boolean noCooldown() {
        return noCooldown;
    }

    public static boolean noCooldownSurvival() {
        return noCooldownSurvival;
    }

    public static int chunksPerTick() {
        return chunksPerTick;
    }

    public static Tuning tuning() {
        return tuning;
    }

    /** Reads the common file from the config folder, writing it first when it is missing. */
    public static void load() {
        load(FabricLoader.getInstance().getConfigDir().resolve(FILE));
    }

    static void load(Path file) {
        try {
            // Only a missing file is written, so an existing file is never overwritten, even one
            // that fails to parse.
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULTS);
            }
            // The outer Toml sits over the parsed defaults. A file holding only no_cooldown =
            // false still gets reach 256.0 and every other key from DEFAULTS.
            read(new Toml(new Toml().read(DEFAULTS)).read(file.toFile()));
        } catch (IOException | RuntimeException e) {
            // A broken file, or a bad value in it (a wrong type, an unknown tier), leaves the server
            // on the defaults rather than failing to start.
            HalleyAddon.LOG.error("Couldn't read {}, using the defaults", file, e);
            // read assigns every field again. A failure partway through, such as an unknown
            // max_tier after the top keys were already set from the file, leaves no mix of file
            // and default values.
            read(new Toml().read(DEFAULTS));
        }
    }

    private static void read(Toml toml) {
        noCooldown = toml.getBoolean("no_cooldown");
        noCooldownSurvival = toml.getBoolean("no_cooldown_survival");
        // The cast truncates and the floor keeps at least one chunk per tick: 2.9 gives 2, and 0
        // or -3 give 1.
        chunksPerTick = Math.max(1, (int) number(toml, "chunks_per_tick"));
        tuning = new Tuning(number(toml, "halley.reach"), number(toml, "halley.crater_radius"),
                number(toml, "halley.trench_length"));
        // The section classes pull their own keys from the same Toml, so a bad value there throws
        // out to load's catch like any top-level one.
        ProximaConfig.load(toml);
        MoonConfig.load(toml);
    }

    /** A number whether it was written with a point or without. */
    static double number(Toml toml, String key) {
        try {
            // A TOML integer such as 4 makes getDouble's cast fail, and getLong then returns it
            // widened to 4.0; any other type fails again and the exception reaches load.
            return toml.getDouble(key);
        } catch (ClassCastException whole) {
            return toml.getLong(key);
        }
    }
}
