/*
 * Derives the radii, effects and radiation duration of a Proxima strike or a solar flare from its
 * power, through one shared sizing rule. flareClass turns the same power into a flare's class
 * label.
 */
package dev.ss05.halley;

import java.util.Locale;

/**
 * What a Proxima strike or a solar flare works with: its power; the scorched land, the charred
 * zone and the vaporised bowl (bowl &lt;= char &lt;= scorch); whether the flash burns, whether a
 * coronal mass ejection follows, and how long its radiation zone lasts (0 none, -1 for good).
 */
public record ProximaParams(float power, double scorchRadius, double charRadius, double bowlRadius,
                            boolean burns, boolean cme, int radiationTicks, boolean natural) {
    /** The radii at power 1. */
    private static final double SCORCH = 100.0;
    private static final double CHAR = 60.0;
    private static final double BOWL = 20.0;

    /**
     * The skill: flash, CME and a radiation zone of ten minutes per unit of power (at least one
     * minute), for good from power 4.
     */
    public static ProximaParams of(float power) {
        // In ticks: power 0.05 gives 600, raised to the 1200 floor; power 1 gives 12000; power 3.9
        // gives 46800; 4 and above give -1.
        int zone = power >= 4.0f ? -1 : (int) Math.max(1200, Math.round(12000.0 * power));
        return sized(power, true, true, zone, false);
    }

    /**
     * A solar flare: tier 1 only lights the sky, tier 2 also burns, tier 3 adds the CME and a
     * zone of five minutes per unit of power.
     */
    public static ProximaParams flare(float power, int tier) {
        // Only tier 3 gets a zone. Power 0.5 gives 3000 ticks, and power 0.1 gives 600, raised to
        // 1200; tiers 1 and 2 get 0.
        int zone = tier >= 3 ? (int) Math.max(1200, Math.round(6000.0 * power)) : 0;
        return sized(power, tier >= 2, tier >= 3, zone, true);
    }

    /**
     * The radii grow with the square root of the power, as the lit area follows it: power 2 gives
     * a scorch of 141, a char of 85 and a bowl of 28; tier-1 flares of 0.2 a scorch of 45.
     */
    private static ProximaParams sized(float power, boolean burns, boolean cme, int zone, boolean natural) {
        // The 0.1 floor keeps sqrt off negative input and gives power 0 a scorch of about 32.
        double k = Math.sqrt(Math.max(0.1, power));
        // The fixed 100:60:20 ratios keep bowl <= char <= scorch at every power.
        return new ProximaParams(power, SCORCH * k, CHAR * k, BOWL * k, burns, cme, zone, natural);
    }

    /**
     * The flare's class on the real log scale: each class is a tenfold step, C up to power 0.5, M
     * up to 1.0, X beyond, and the number grows tenfold across the class (X over a whole unit of
     * power). So 0.3 is C4.0, 0.8 is M4.0, 1.0 is X1.0 and 2.0 is X10.0.
     */
    public static String flareClass(float power) {
        // Negative power counts as 0, which shows as C1.0.
        double p = Math.max(0.0, power);
        String cls = p < 0.5 ? "C" : p < 1.0 ? "M" : "X";
        // step runs from 0 to 1 within C and M. Power 0.3 gives 0.6, and 10^0.6 is about 3.98,
        // shown as C4.0.
        double step = p < 0.5 ? p / 0.5 : p < 1.0 ? (p - 0.5) / 0.5 : p - 1.0;
        // C and M stop at 9.9 so rounding never shows C10.0 where M1.0 follows; X stops at 99.9,
        // past any flare yet seen.
        double value = Math.min(cls.equals("X") ? 99.9 : 9.9, Math.pow(10.0, step));
        // Locale.ROOT keeps a point as the decimal mark on every system locale.
        return cls + String.format(Locale.ROOT, "%.1f", value);
    }
}
