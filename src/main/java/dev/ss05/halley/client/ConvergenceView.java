/*
 * Keeps the convergences this client is showing in one static list, each stamped with the world it
 * started in. A View's progress compares the game time from HalleyFx against its start and hit
 * ticks. Every read through running() or any() first prunes the views of other worlds and those
 * more than KEEP ticks past their hit, so callers never see stale entries.
 */
package dev.ss05.halley.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * The convergences this client was sent (the server sends them to the caster and to players near
 * the target): where each weapon lands and the mark they meet on, shown in the world until the hit
 * and a little after.
 */
public final class ConvergenceView {
    /** Game ticks a view stays up past its hit. */
    public static final int KEEP = 60;

    /** One convergence: its mark, game ticks of its start and hit, and each weapon's colour and spot. */
    public record View(class_243 target, long start, long hitAt, int[] colors, class_243[] points, boolean ring,
                       class_638 level) {
        /** 0 at the cast, 1 at the hit, above 1 after it. */
        public float progress(float partial) {
            // The partial tick is added so progress moves smoothly between game ticks within a
            // frame.
            double now = HalleyFx.gameTime() + partial;
            // The divisor is at least 1, so a hit at the start tick gives no division by zero;
            // with start 100, hitAt 140 and now 120 the result is 0.5.
            return (float) ((now - start) / Math.max(1, hitAt - start));
        }
    }

    /**
     * The list is only pruned when read, so it can hold finished views until the next call to
     * running() or any().
     */
    private static final List<View> RUNNING = new ArrayList<>();

    private ConvergenceView() {}

    /** Called with a world loaded (ConvergenceClient checks). */
    public static void start(class_243 target, long now, long hitAt, int[] colors, class_243[] points, boolean ring) {
        // Captures the current client world so prune can later drop the view once the player is in
        // a different world.
        RUNNING.add(new View(target, now, hitAt, colors, points, ring, class_310.method_1551().field_1687));
    }

    /** The views up now in this world, oldest first. */
    public static List<View> running() {
        prune();
        return RUNNING;
    }

    public static boolean any() {
        prune();
        return !RUNNING.isEmpty();
    }

    /** Drops the views of another world and those past their keep. */
    private static void prune() {
        if (RUNNING.isEmpty()) return;
        class_638 level = class_310.method_1551().field_1687;
        long now = HalleyFx.gameTime();
        // Both a world change and an expired keep drop a view; with hitAt 500 the view goes at
        // game time 561.
        RUNNING.removeIf(view -> view.level() != level || now > view.hitAt() + KEEP);
    }

    public static void clearAll() {
        RUNNING.clear();
    }
}
