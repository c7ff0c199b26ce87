// Stand-in for the skill library's SkillSet: a registered group of skills, such as one remote's.
package cyou.rimuru.rimulib.skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_3222;

public class SkillSet {
    private static final List<SkillSet> ALL = new ArrayList<>();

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

    /** The skill at a global index (see indexOf), or null. */
    public static Skill byIndex(int index) {
        for (SkillSet set : ALL) {
            if (index >= 0 && index < set.skills.size()) return set.skills.get(index);
            index -= set.skills.size();
        }
        return null;
    }

    /** Casts now. This stand-in keeps no cooldowns, so the answer is the skill's own. */
    public boolean cast(class_3222 player, Skill skill, Tuning tuning) {
        return skill.cast(player, tuning);
    }
}
