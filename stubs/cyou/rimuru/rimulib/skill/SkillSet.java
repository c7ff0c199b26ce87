// Stand-in for the skill library's SkillSet: a registered group of skills, such as one remote's, with a plain cooldown after each cast.
package cyou.rimuru.rimulib.skill;

import dev.ss05.halley.NoCooldown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class SkillSet {
    private static final List<SkillSet> ALL = new ArrayList<>();
    /** One plain cooldown for every skill, in game ticks. */
    public static final int COOLDOWN = 100;

    /** Per player, the game tick at which each skill is ready again. */
    private final Map<UUID, Map<Skill, Long>> readyAt = new HashMap<>();

    public final String id;
    public final boolean hidden;
    /** Mutable, so an addon can add its own skills to a set. */
    public final List<Skill> skills = new ArrayList<>();

    public SkillSet(String id, boolean hidden) {
        this.id = id;
        this.hidden = hidden;
    }

    public static SkillSet register(SkillSet set) {
        if (!ALL.contains(set)) ALL.add(set);
        return set;
    }

    /** The set that holds the skill, or null. */
    public static SkillSet of(Skill skill) {
        for (SkillSet set : ALL) {
            if (set.skills.contains(skill)) return set;
        }
        return null;
    }

    public static List<SkillSet> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The skill's index over all sets in registration order, or -1 when no set holds it. */
    public static int indexOf(Skill skill) {
        int base = 0;
        for (SkillSet set : ALL) {
            int at = set.skills.indexOf(skill);
            if (at >= 0) return base + at;
            base += set.skills.size();
        }
        return -1;
    }

    /** Casts unless the skill cools down for the player, who is told how long is left; a cast starts its cooldown. */
    public boolean cast(class_3222 player, Skill skill, Tuning tuning) {
        long now = player.method_51469().method_75260();
        long ready = readyAt.getOrDefault(player.method_5667(), Map.of()).getOrDefault(skill, now);
        if (ready > now) {
            player.method_64398(class_2561.method_43470(String.format(Locale.ROOT, "%s is cooling down: %.1f s left",
                    skill.title(), (ready - now) / 20.0)));
            return false;
        }
        if (!skill.cast(player, tuning)) return false;
        startCooldown(player, skill);
        return true;
    }

    private void startCooldown(class_3222 player, Skill skill) {
        // SkillCooldownMixin, at the head: the addon may skip the cooldown
        if (NoCooldown.skipsCooldown(player)) return;
        readyAt.computeIfAbsent(player.method_5667(), id -> new HashMap<>())
                .put(skill, player.method_51469().method_75260() + COOLDOWN);
    }
}
