package dev.ss05.halley.world;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2465;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;

/// Scorches the land around a plan's target chunk by chunk, in the order the wave passes them.
final class ProximaLand {

    /// The most time one `tick` may spend scorching, in nanoseconds.
    private static final long BUDGET_NS = 12_000_000;
    /// Game ticks after which the work counts as finished, even with chunks still waiting.
    private static final long LINGER = 24000L;

    private final class_3218 level;
    private final ProximaPlan plan;
    /// Chunks still to scorch, in the order the wave passes them — see `passed`.
    private final ArrayDeque<class_1923> todo = new ArrayDeque<>();
    /// Chunks that were not loaded when their turn came.
    private final List<class_1923> waiting = new ArrayList<>();
    private final long madeAt;
    /**
     * Counts calls only while some chunk is waiting, and is reset after each sweep.
     */
    private int sinceSweep;
    /// Burn plants only, also inside the bowl, and leave the ground alone.
    private final boolean plantsOnly;

    ProximaLand(class_3218 level, ProximaPlan plan, boolean plantsOnly) {
        this.level = level;
        this.plan = plan;
        this.plantsOnly = plantsOnly;
        // Game time at creation; finished() measures LINGER from it.
        this.madeAt = level.method_75260();

        // Every chunk whose nearest point lies within reach of the scorched edge.
        double reach = plan.params.scorchRadius() * 1.12 + 1.0;
        // Half-width of the square tested, in chunks, with one chunk of margin. For example,
        // scorchRadius 100 gives reach 113, ceil(113 / 16) = 8, r = 9, so 19 × 19 chunks are
        // tested.
        int r = (int) Math.ceil(reach / 16) + 1;
        class_1923 centre = new class_1923(class_2338.method_49638(plan.target));
        List<class_1923> all = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) {
                class_1923 pos = new class_1923(centre.field_9181 + dx, centre.field_9180 + dz);
                if (nearest(pos) <= reach) all.add(pos);
            }
        // Sorted by passed, so tick can stop at the first chunk the wave has not yet passed.
        all.sort(Comparator.comparingDouble(this::passed));
        this.todo.addAll(all);
    }

    /// How far the wave has to travel to pass the whole chunk: the distance to its farthest
    /// corner, clamped at the wave's reach.
    private double passed(class_1923 pos) {
        double far = 0;
        for (int corner = 0; corner < 4; corner++) {
            double x = (corner & 1) == 0 ? pos.method_8326() : pos.method_8327() + 1;
            double z = (corner & 2) == 0 ? pos.method_8328() : pos.method_8329() + 1;
            far = Math.max(far, plan.horizontal(x, z));
        }
        // The clamp keeps a chunk's key at or below waveReach, even for corners beyond it.
        return Math.min(far, plan.waveReach());
    }

    /// Distance from the target to the nearest point of the chunk — 0 while it contains the target
    /// itself.
    private double nearest(class_1923 pos) {
        // Clamps the target into the chunk's block span, which ends at max + 1, giving its nearest
        // point.
        double x = Math.max(pos.method_8326(), Math.min(plan.target.field_1352, pos.method_8327() + 1));
        double z = Math.max(pos.method_8328(), Math.min(plan.target.field_1350, pos.method_8329() + 1));
        return plan.horizontal(x, z);
    }

    /// Scorches the loaded chunks the wave of the given radius has passed, within `BUDGET_NS`.
    /// Unloaded ones are set aside and queued again later.
    void tick(double radius) {
        // Every 20 calls, chunks found unloaded go back to the front of the queue.
        if (!waiting.isEmpty() && ++sinceSweep >= 20) {
            sinceSweep = 0;
            // These were already passed, so putting them at the front gets them retried on this
            // call, ahead of newer chunks.
            for (class_1923 pos : waiting) todo.addFirst(pos);
            waiting.clear();
        }
        long deadline = System.nanoTime() + BUDGET_NS;
        // The deadline is checked only before each chunk, so one scorch may run past BUDGET_NS.
        while (!todo.isEmpty() && System.nanoTime() < deadline && passed(todo.peek()) <= radius) {
            class_1923 pos = todo.poll();
            if (!level.method_8393(pos.field_9181, pos.field_9180)) { waiting.add(pos); continue; }
            scorch(pos);
        }
    }

    /// True once nothing is queued, even if some chunks are still waiting to load.
    boolean loadedDone() { return todo.isEmpty(); }
    /// True once every chunk has been scorched, or `LINGER` ticks after this was made.
    boolean finished() {
        // After LINGER ticks this is true even with chunks still waiting, and those are never
        // scorched.
        return (todo.isEmpty() && waiting.isEmpty()) || level.method_75260() - madeAt > LINGER;
    }

    // ===== the write =============================================================================

    /// Burns the plants and chars or weathers the surface of one chunk, then paints the result in
    /// one go.
    ///
    /// The radius is computed per column, scaled by the plan's edge at that column.
    private void scorch(class_1923 pos) {
        // Pending writes per position. The ash check reads this map before the level, so it sees
        // blocks already burnt to air.
        var columns = new HashMap<class_2338, class_2680>();
        int minY = level.method_31607();
        var at = new class_2338.class_2339();

        for (int x = pos.method_8326(); x <= pos.method_8327(); x++)
            for (int z = pos.method_8328(); z <= pos.method_8329(); z++) {
                // Measured at the centre of the column.
                double r = plan.horizontal(x + 0.5, z + 0.5), edge = plan.edge(x + 0.5, z + 0.5);
                double scorch = plan.params.scorchRadius() * edge;
                // The bowl is left alone, except by plant-only waves.
                if (!plantsOnly && plan.bowlDepth(r / edge) >= 0.5) continue;
                if (r >= scorch) continue;
                // The weathered rim: noise spares more columns the closer they are to the edge.
                boolean spared = r > scorch - 6.0
                        && plan.noise(x, 0, z) < (r - scorch + 6.0) / 6.0;
                if (spared) continue;
                boolean charred = r < plan.params.charRadius() * edge;
                // One below the heightmap value. The scan covers at most 48 blocks and stops above
                // minY.
                int top = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                for (int y = top; y > Math.max(minY, top - 48); y--) {
                    at.method_10103(x, y, z);
                    class_2680 was = level.method_8320(at);
                    if (was.method_26215()) continue;
                    if (!was.method_26227().method_15769()) break; // don't paint a lake bed
                    if (burnsAway(was)) {
                        columns.put(at.method_10062(), class_2246.field_10124.method_9564());
                        continue;
                    }
                    if (plantsOnly) break;
                    if (was.method_26164(class_3481.field_15475)) {
                        // Logs char in place, keeping their axis, and the column goes on down.
                        if (charred) {
                            class_2680 basalt = class_2246.field_22091.method_9564();
                            if (was.method_28498(class_2465.field_11459))
                                basalt = basalt.method_11657(class_2465.field_11459,
                                        was.method_11654(class_2465.field_11459));
                            columns.put(at.method_10062(), basalt);
                        }
                        continue;
                    }
                    class_2680 ground = ground(was, x, y, z, charred, r);
                    if (ground == null) break;
                    columns.put(at.method_10062(), ground);
                    // Soil just under a charred surface is replaced too.
                    if (charred && level.method_8320(at.method_10074()).method_26164(class_3481.field_29822))
                        columns.put(at.method_10074().method_10062(), class_2246.field_10253.method_9564());
                    // A scattering of ash on top, denser towards the charred middle.
                    class_2338 up = at.method_10084();
                    class_2680 over = columns.containsKey(up) ? columns.get(up) : level.method_8320(up);
                    // 0.5 inside the charred zone. Outside it, the value falls from 0.35 at
                    // charRadius to 0 at scorchRadius. For example, charRadius 40, scorchRadius
                    // 100 and r 70 give 0.35 × (1 − 30 / 60) = 0.175.
                    double ash = charred ? 0.5 : 0.35 * (1
                            - (r - plan.params.charRadius())
                            / Math.max(1.0, plan.params.scorchRadius() - plan.params.charRadius()));
                    if (over.method_26215() && plan.noise(x, y + 7, z) < ash)
                        columns.put(up, HalleyContent.PROXIMA_ASH.method_9564());
                    break; // one surface per (x,z)
                }
            }
        // One paint call per chunk, and none when nothing changed.
        if (!columns.isEmpty()) {
            StarBridge.paint(level, columns);
        }

    }

    /// Whether the block simply burns to air.
    private static boolean burnsAway(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2261
                || state.method_26204() instanceof class_2541 || state.method_26164(class_3481.field_44471)
                || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_27879);
    }

    /// What a surface block becomes: charred near the middle, weathered further out. `null` means
    /// the block is left as it is.
    private class_2680 ground(class_2680 was, int x, int y, int z, boolean charred, double r) {
        boolean soil = was.method_26164(class_3481.field_29822)
                || was.method_27852(class_2246.field_10194) || was.method_27852(class_2246.field_10362);
        float n = plan.noise(x, y, z);
        if (charred) {
            if (!soil && !was.method_26164(class_3481.field_15466) && !was.method_27852(class_2246.field_10255)
                    && !was.method_26164(class_3481.field_25806))
                return null;
            // Both thresholds drop across the charred zone: 0.45 and 0.70 at bowlRadius, 0.20 and
            // 0.50 at charRadius. Math.max(1, …) keeps the divisor non-zero when the radii are
            // equal.
            return
                n < 0.45f - 0.25f * (float) ((r - plan.params.bowlRadius())
                        / Math.max(1, plan.params.charRadius() - plan.params.bowlRadius()))
                    ? class_2246.field_23869.method_9564()
                    : n < 0.70f - 0.20f * (float) ((r - plan.params.bowlRadius())
                            / Math.max(1, plan.params.charRadius() - plan.params.bowlRadius()))
                        ? class_2246.field_22091.method_9564()
                        : class_2246.field_10253.method_9564();
        }

        // The weathered ring: only soil changes, and less of it towards the scorched edge.
        if (soil && !was.method_27852(class_2246.field_10253)) {
            // outward runs from 0 at charRadius to 1 at scorchRadius, so the threshold falls from
            // 0.85 to 0.25.
            float outward = (float) ((r - plan.params.charRadius())
                    / Math.max(1, plan.params.scorchRadius() - plan.params.charRadius()));
            return n < 0.85f - 0.6f * outward ? class_2246.field_10253.method_9564()
                                              : class_2246.field_10566.method_9564();
        }
        return null;
    }

}
