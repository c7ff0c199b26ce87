/*
 * Keeps Luna's tuning in a static field, built from DEFAULTS when the class loads and replaced by
 * HalleyConfig.read each time the common config is read.
 */
package dev.ss05.halley;

import com.moandjiezana.toml.Toml;

/** Luna's settings, the [luna] section of the common config. */
public final class MoonConfig {
    /** The moon's radius and the crater round the mark at power 1, and whether the moon has a molten core. */
    public record Tuning(double moonRadius, double craterRadius, boolean core) {}

    /**
     * Reading DEFAULTS here gives tuning a value even if MoonConfig is used before any config has
     * been loaded.
     */
    private static Tuning tuning = read(new Toml().read(HalleyConfig.DEFAULTS));

    private MoonConfig() {}

    public static Tuning tuning() {
        return tuning;
    }

    static void load(Toml toml) {
        tuning = read(toml);
    }

    private static Tuning read(Toml toml) {
        return new Tuning(HalleyConfig.number(toml, "luna.moon_radius"),
                HalleyConfig.number(toml, "luna.crater_radius"), toml.getBoolean("luna.molten_core"));
    }
}
