/*
 * Clamps a tuning the addon fires to the skill's limits. hold keeps the width as it is, replaces a
 * damage that is not above 0 with the skill's initial damage, and passes power and speed through
 * within.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.Tuning;

/**
 * The limits a tuning fired by the addon is held to: power and speed within the skill's own
 * ranges where it has them, else at least the command's floor of 0.01; a damage that isn't above
 * 0 (or NaN, from a bad packet) becomes the skill's default.
 */
final class Limits {
    /** The smallest power or speed /ssa accepts. */
    static final float FLOOR = 0.01F;

    private Limits() {}

    static Tuning hold(Skill skill, Tuning tuning) {
        float damage = tuning.damage() > 0 ? tuning.damage() : Tuning.initial(skill).damage();
        return new Tuning(within(tuning.power(), Tuning.power(skill)), damage,
                within(tuning.speed(), Tuning.speed(skill)), tuning.width());
    }

    private static float within(float value, Power range) {
        // NaN fails every comparison, so it falls to the floor or the range's bottom.
        if (range == null) return value >= FLOOR ? value : FLOOR;
        // For example, with a range of 0.5 to 2, a value of 3 becomes 2, 0.1 becomes 0.5, and 1.2
        // stays.
        return value >= range.min() ? Math.min(value, range.max()) : range.min();
    }
}
