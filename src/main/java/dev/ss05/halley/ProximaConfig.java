/*
 * Reads the [proxima] keys into a Tuning record, clamping counts that later arithmetic needs in
 * range. The record sits in a static field that HalleyConfig.read replaces on each config read.
 */
package dev.ss05.halley;

import com.moandjiezana.toml.Toml;

import java.util.Locale;

/** Proxima's and the solar flares' settings, the [proxima] section of the common config. */
public final class ProximaConfig {
    /** The highest tier random flares may reach. */
    public enum FlareTier { MINOR, MAJOR, CATACLYSM }

    /**
     * The field order matches the constructor call in read. A new key must be added in both places
     * and to DEFAULTS, or its getter returns nothing and the read falls back.
     */
    public record Tuning(boolean randomFlares, int minMinutes, int averageMinutes, FlareTier maxTier,
                         int warningSeconds, int shelterBlocks, double radiationDamage,
                         boolean carveTerrain, boolean flaresBurnPlants, double playerKnockback,
                         double mobKnockback, boolean solarResidue) {}

    /**
     * Filled from DEFAULTS when the class loads, so tuning() has a value before any server start.
     */
    private static Tuning tuning = read(new Toml().read(HalleyConfig.DEFAULTS));

    private ProximaConfig() {}

    public static Tuning tuning() {
        return tuning;
    }

    static void load(Toml toml) {
        tuning = read(toml);
    }

    private static Tuning read(Toml toml) {
        // Negative gaps and shelter depths become 0, and warnings under a second become 1. Values
        // with a point are truncated, so 2.7 minutes reads as 2. max_tier is upper-cased with
        // Locale.ROOT, so "Major" matches MAJOR on any system locale. An unknown name throws, and
        // HalleyConfig.load then falls back to DEFAULTS.
        return new Tuning(
                toml.getBoolean("proxima.random_flares"),
                Math.max(0, (int) HalleyConfig.number(toml, "proxima.min_minutes")),
                // A random roll needs a bound of at least 1.
                Math.max(1, (int) HalleyConfig.number(toml, "proxima.average_minutes")),
                FlareTier.valueOf(toml.getString("proxima.max_tier").toUpperCase(Locale.ROOT)),
                Math.max(1, (int) HalleyConfig.number(toml, "proxima.warning_seconds")),
                Math.max(0, (int) HalleyConfig.number(toml, "proxima.shelter_blocks")),
                HalleyConfig.number(toml, "proxima.radiation_damage"),
                toml.getBoolean("proxima.carve_terrain"),
                toml.getBoolean("proxima.flares_burn_plants"),
                HalleyConfig.number(toml, "proxima.player_knockback"),
                HalleyConfig.number(toml, "proxima.mob_knockback"),
                toml.getBoolean("proxima.solar_residue"));
    }
}
