/*
 * Marks a skill as locked by its type alone: it adds nothing to Skill, so only its class sets it
 * apart.
 */
package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;

/** A remote skill that is shown but can't be cast yet; /ssa and the convergence skip it. */
public class LockedSkill extends Skill {
    LockedSkill(String id, String title, int color, int tier, Power power, Power speed, float damage, Cast cast) {
        super(id, title, color, tier, power, speed, damage, cast);
    }
}
