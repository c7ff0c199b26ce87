// Stand-in for the skill library's Skill: a castable skill with its ranges; not final, so addons can subclass it.
package cyou.rimuru.rimulib.skill;

import net.minecraft.class_3222;

public class Skill {
    private final String id;
    private final String title;
    private final int color;
    private final int tier;
    private final Power power;
    private final Power speed;
    private final float damage;
    private final Cast cast;

    public Skill(String id, String title, int color, int tier, Power power, Power speed, float damage, Cast cast) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.tier = tier;
        this.power = power;
        this.speed = speed;
        this.damage = damage;
        this.cast = cast;
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public int color() {
        return color;
    }

    public int tier() {
        return tier;
    }

    /** The power range, or null when the skill has none. */
    public Power power() {
        return power;
    }

    /** The speed range, or null when the skill has none. */
    public Power speed() {
        return speed;
    }

    public float damage() {
        return damage;
    }

    /** False means the cast was refused (the caster has been told). */
    public boolean cast(class_3222 caster, Tuning tuning) {
        return cast.cast(caster, tuning);
    }

    @Override
    public String toString() {
        return id;
    }

    @FunctionalInterface
    public interface Cast {
        boolean cast(class_3222 caster, Tuning tuning);
    }
}
