// Stand-in for the skill library's CutsceneDirector: plays one film at a time.
package cyou.rimuru.rimulib.client.cinematic;

import java.util.function.Predicate;

import net.minecraft.class_310;

public final class CutsceneDirector {
    /** Stand-in hook: a film about to play is held (not started) when this answers true. */
    public static Predicate<Cutscene> HOLD;

    private static Cutscene current;

    private CutsceneDirector() {
    }

    public static boolean automatic() {
        return true;
    }

    /** Starts the film at the current client world time; a film already playing is stopped. */
    public static void play(Cutscene film) {
        if (HOLD != null && HOLD.test(film)) return;
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1687 == null) return;
        if (current != null && current != film) current.stop();
        film.clock = client.field_1687.method_75260();
        current = film;
    }

    /** Stand-in only: the stand-in game calls this each client tick to let go of a finished film. */
    public static void tick() {
        if (current != null && current.finished()) current = null;
    }

    /** The film playing, or null. */
    public static Cutscene current() {
        return current;
    }
}
