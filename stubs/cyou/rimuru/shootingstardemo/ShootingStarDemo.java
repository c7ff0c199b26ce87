// Stand-in for the host mod's entry point: registers the Stellar Remote's skill set, whose casts only report.
package cyou.rimuru.shootingstardemo;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2561;

public final class ShootingStarDemo implements ModInitializer {
    /** The Stellar Remote's set; the addon adds its own skills to it. */
    public static final SkillSet REMOTE = new SkillSet("stellar_remote", false);

    @Override
    public void onInitialize() {
        if (SkillSet.all().contains(REMOTE)) return;
        add("the_shooting_star", "The Shooting Star", 0x9AD8FF, 1);
        add("gungnir", "Gungnir", 0xFFD24A, 2);
        add("seven_stars", "Seven Stars", 0xC8A2FF, 2);
        add("tesseract", "Tesseract", 0x4AFFC8, 3);
        add("meridian", "Meridian", 0xFF8A3D, 2);
        add("hyperion", "Hyperion", 0xFF4A6E, 3);
        add("gravitia", "Gravitia", 0x6A5BFF, 3);
        SkillSet.register(REMOTE);
    }

    private static void add(String id, String title, int color, int tier) {
        REMOTE.skills.add(new Skill(id, title, color, tier, new Power(0.1F, 3F, 1F), new Power(0.25F, 4F, 1F), 20F,
                (caster, tuning) -> {
                    caster.method_64398(class_2561.method_43470(title + " fired"));
                    return true;
                }));
    }
}
