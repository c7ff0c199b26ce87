// Stand-in for the skill library's Carving: a terrain carving in progress; the mod reads LIVE, LINGERING and level by reflection.
package cyou.rimuru.rimulib.terrain;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_3218;

public final class Carving {
    private static final Collection<Carving> LIVE = new ArrayList<>();
    private static final Collection<Carving> LINGERING = new ArrayList<>();

    private final class_3218 level;
    private boolean done;

    /** Stand-in only: starts a carving in a world; a lingering one is also listed in LINGERING. */
    public Carving(class_3218 level, boolean lingering) {
        this.level = level;
        LIVE.add(this);
        if (lingering) LINGERING.add(this);
    }

    public boolean done() {
        return done;
    }

    /** Stand-in only: ends the carving. */
    public void finish() {
        done = true;
        LIVE.remove(this);
        LINGERING.remove(this);
    }
}
