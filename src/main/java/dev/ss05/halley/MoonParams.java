/*
 * Turns Luna's config and a cast into the moon's sizes and how far it rolls past the mark.
 * MoonPlan uses the roll to place the rest centre.
 */
package dev.ss05.halley;

import net.minecraft.class_243;

/**
 * What a moonfall works with: the moon's radius, the crater cut round the mark, whether the moon
 * gets its molten core, how far it rolls on past the mark and the ground height it rests on. The
 * client rebuilds these from the strike's payload (vector = target - origin, groundY =
 * floor(target.y)), so they depend on nothing else.
 */
public record MoonParams(double moonRadius, double craterRadius, boolean core, double roll, int groundY) {
    /**
     * Sizes grow with the cube root of the power, as the moon's mass follows the power: power 2
     * gives 1.26 times the config's power-1 sizes, floored at 0.3 times.
     *
     * <p>{@code vector} is the approach, from the caster to the mark. The moon rolls on along its
     * level part, by three quarters of the crater plus a moon radius when the approach is level:
     * with the defaults 18 + 12 = 30 blocks. A steep approach (aimed at the caster's own feet) or
     * the zero vector leaves it on the mark.
     */
    public static MoonParams of(MoonConfig.Tuning tuning, int groundY, class_243 vector, float power) {
        // cbrt keeps the sign, so zero or negative power drops to the 0.3 floor. Power 0.5 gives
        // 0.79, and power 8 gives 2.
        double scale = Math.max(0.3, Math.cbrt(power));
        double r = tuning.moonRadius() * scale;
        double crater = tuning.craterRadius() * scale;
        double length = vector.method_1033();
        // The level share of the approach: 1 when level, 0 when straight down or zero.
        double level = length < 1.0e-6 ? 0.0 : Math.hypot(vector.field_1352, vector.field_1350) / length;
        return new MoonParams(r, crater, tuning.core(), (0.75 * crater + r) * level, groundY);
    }
}
