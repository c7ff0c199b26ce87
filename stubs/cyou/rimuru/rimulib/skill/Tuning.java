// Stand-in for the skill library's Tuning: the values a skill is cast with.
package cyou.rimuru.rimulib.skill;

public record Tuning(float power, float damage, float speed, float width) {
    /** Power and speed held within the skill's ranges, where it has them. */
    public Tuning clampFor(Skill skill) {
        return new Tuning(clamp(power, skill.power()), damage, clamp(speed, skill.speed()), width);
    }

    public static Tuning initial(Skill skill) {
        return new Tuning(skill.power() == null ? 1F : skill.power().initial(), skill.damage(),
                skill.speed() == null ? 1F : skill.speed().initial(), 1F);
    }

    public static Power power(Skill skill) {
        return skill.power();
    }

    public static Power speed(Skill skill) {
        return skill.speed();
    }

    private static float clamp(float value, Power range) {
        return range == null ? value : Math.max(range.min(), Math.min(range.max(), value));
    }
}
