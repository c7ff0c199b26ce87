/*
 * Collects every chunk touching the circle when made, sorted by the distance from the centre to
 * each chunk's middle, then each tick cuts up to perTick loaded chunks. Unloaded chunks wait and
 * are queued again every RETRY ticks. A cut works out each column's floor and new top, fills a
 * Sink and applies it, and the chunks cut in one tick are relit together. An owner that ends early
 * hands its excavation to LINGERING, which tickLingering drives until it is done. paint writes
 * arbitrary blocks through one sink per chunk, and sinks skip stale chunks and protected states.
 */
package dev.ss05.halley.world;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.compat.StarBridge;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import org.jspecify.annotations.Nullable;

/**
 * The mod's terrain writer. An excavation cuts a round area chunk by chunk, a few chunks per tick
 * and closest to the centre first; a sink holds one chunk's writes, which may be worked out off
 * the server thread, and writes them into the live chunk in one go. Blocks tagged unbreakable
 * stay whatever is written over them.
 */
public final class Excavation {
    /** The floor of a column: its new top goes here and all above is cleared; MIN_VALUE leaves it. */
    public interface Floor {
        /**
         * A floor above the world's top is treated like MIN_VALUE, and the column is left alone.
         */
        int floor(int x, int z);
    }

    /** The new top block at a column's floor, given the block that was there. */
    public interface Surface {
        /**
         * Called only when the block at the floor isn't air; the state it returns replaces the
         * floor block.
         */
        class_2680 at(int x, int y, int z, class_2680 old);
    }

    /** Unloaded chunks are looked at again every this many ticks. */
    private static final int RETRY = 20;

    /**
     * The flags for the chunk's set-block (2 | 16: listeners told, states kept as given): a bulk
     * write that sets off no neighbour updates, so a cut starts no cascade of falling blocks.
     */
    private static final int FLAGS = 2 | 16;

    /** Excavations whose owner has ended, still finishing across later ticks. */
    private static final List<Excavation> LINGERING = new ArrayList<>();

    private final class_3218 level;
    private final class_243 centre;
    private final double radius;
    private final Floor floor;
    private final Surface surface;
    /**
     * When null, only StarBridge.spares keeps columns as they are.
     */
    private final @Nullable class_2338 spared;
    private final String label;
    /**
     * Counts loaded chunks only; unloaded ones a tick looks at don't use it up.
     */
    private final int perTick;
    /** Chunks still to cut, closest first; those found unloaded wait in waiting. */
    private final ArrayDeque<class_1923> todo = new ArrayDeque<>();
    private final List<class_1923> waiting = new ArrayList<>();
    /**
     * Advanced only on ticks when some chunks are waiting, so retries come after RETRY ticks of
     * waiting.
     */
    private int ticks;
    /**
     * Chunks in which at least one column was written, reported in the final log line.
     */
    private int cut;
    private boolean finished;

    private Excavation(class_3218 level, class_243 centre, double radius, Floor floor, Surface surface,
            @Nullable class_2338 spared, String label, int chunksPerTick) {
        this.level = level;
        this.centre = centre;
        this.radius = radius;
        this.floor = floor;
        this.surface = surface;
        this.spared = spared;
        this.label = label;
        this.perTick = chunksPerTick;
        double cx = centre.field_1352, cz = centre.field_1350, r = radius;
        List<class_1923> all = new ArrayList<>();
        // Flooring, then shifting, gives the chunk index for negative coordinates too.
        for (int x = class_3532.method_15357(cx - r) >> 4; x <= class_3532.method_15357(cx + r) >> 4; x++)
            for (int z = class_3532.method_15357(cz - r) >> 4; z <= class_3532.method_15357(cz + r) >> 4; z++) {
                // The centre clamped into the chunk's span is its nearest point. For example, a
                // centre at 40 against chunk 1 (16 up to 32) is 8 away.
                double nx = class_3532.method_15350(cx, x * 16.0, x * 16.0 + 16.0) - cx;
                double nz = class_3532.method_15350(cz, z * 16.0, z * 16.0 + 16.0) - cz;
                // A chunk is kept only when its nearest point lies within the radius, so corner
                // chunks of the square fall away.
                if (nx * nx + nz * nz <= r * r) all.add(new class_1923(x, z));
            }
        // Measured to the chunk's middle.
        all.sort(Comparator.comparingDouble(p -> sqr(p.method_8326() + 8 - cx) + sqr(p.method_8328() + 8 - cz)));
        todo.addAll(all);
    }

    private static double sqr(double v) {
        return v * v;
    }

    /**
     * Starts cutting the columns within radius of the centre down to their floors, chunksPerTick
     * chunks per tick.
     */
    public static Excavation start(class_3218 level, class_243 centre, double radius, Floor floor, Surface surface,
            @Nullable class_2338 spared, String label, int chunksPerTick) {
        return new Excavation(level, centre, radius, floor, surface, spared, label, chunksPerTick);
    }

    /** A sink for one chunk's writes between fromY and toY, kept inside the world. */
    public static Sink sink(class_3218 level, class_1923 chunk, int fromY, int toY, int clearFrom) {
        // A span that is empty after clamping gives a sink with no sections, and every write to it
        // is dropped.
        return new Sink(level, chunk, Math.max(fromY, level.method_31607()), Math.min(toY, level.method_31600()),
                clearFrom);
    }

    /**
     * A floor dug depth blocks into a loaded column's ground (ProximaStrike's ground reader), as
     * Proxima's bowl is; MIN_VALUE, leaving the column, under half a block deep, when unloaded or
     * when the column has no ground.
     */
    public static int floorAt(class_3218 level, int x, int z, double depth) {
        // A depth under half a block would round to zero, so it leaves the column.
        if (depth < 0.5 || !level.method_8393(x >> 4, z >> 4)) return Integer.MIN_VALUE;
        int ground = ProximaStrike.groundAt(level, x, z);
        // Otherwise the floor is the ground minus the rounded depth: ground 70 and a depth of 3.6
        // give 66.
        return ground <= level.method_31607() + 1 ? Integer.MIN_VALUE : ground - (int) Math.round(depth);
    }

    /** True once every chunk is cut (unloaded ones included), the summary logged and done run. */
    public boolean done() {
        return finished;
    }

    /** Cuts up to chunksPerTick loaded chunks; unloaded ones wait and are retried. */
    public void tick() {
        if (finished) return;
        // The waiting chunks go back to the front, closest still first, every RETRY ticks.
        if (!waiting.isEmpty() && ++ticks % RETRY == 0) {
            for (int i = waiting.size() - 1; i >= 0; i--) todo.addFirst(waiting.get(i));
            waiting.clear();
        }
        List<class_1923> written = new ArrayList<>();
        // Only loaded chunks count against the budget; an unloaded one is a cheap look-up.
        for (int budget = perTick; budget > 0 && !todo.isEmpty(); ) {
            class_1923 pos = todo.poll();
            if (!level.method_8393(pos.field_9181, pos.field_9180)) {
                waiting.add(pos);
                continue;
            }
            budget--;
            try {
                // A chunk that cuts no column returns false and is neither counted nor relit.
                if (cut(pos)) written.add(pos);
            } catch (RuntimeException failed) {
                // A failing chunk is left as it is and not retried, so the rest still gets cut.
                HalleyAddon.LOG.error("{}: chunk {} failed, leaving it as it is", label, pos, failed);
            }
        }
        if (!written.isEmpty()) {
            cut += written.size();
            // One relight covers every chunk written this tick.
            StarBridge.relight(level, written);
        }
        // The excavation stays unfinished for as long as any of its chunks stays unloaded.
        if (todo.isEmpty() && waiting.isEmpty()) {
            finished = true;
            HalleyAddon.LOG.info("{}: {} chunks cut", label, cut);
        }
    }

    /**
     * Cuts one loaded chunk's columns through a sink, on the server thread. False when no column
     * of it is cut (outside the radius, spared or without a floor).
     */
    private boolean cut(class_1923 pos) {
        int minY = level.method_31607(), maxY = level.method_31600();
        // Indexed like the loop, so the second pass reads back the floors and tops the first pass
        // chose.
        int[] floors = new int[256];
        class_2680[] tops = new class_2680[256];
        int columns = 0, lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
        class_2338.class_2339 at = new class_2338.class_2339();
        for (int i = 0; i < 256; i++) {
            // The low four bits of i give x and the high four give z.
            int x = pos.method_8326() + (i & 15), z = pos.method_8328() + (i >> 4);
            // Each column is measured from its middle, x + 0.5 and z + 0.5.
            boolean inside = sqr(x + 0.5 - centre.field_1352) + sqr(z + 0.5 - centre.field_1350) <= radius * radius;
            int f = inside && !spares(x, z) ? floor.floor(x, z) : Integer.MIN_VALUE;
            // A floor above the world is left alone like one without a floor.
            floors[i] = f > maxY ? Integer.MIN_VALUE : f;
            if (floors[i] == Integer.MIN_VALUE) continue;
            columns++;
            lowest = Math.min(lowest, f);
            highest = Math.max(highest, f);
            class_2680 was = level.method_8320(at.method_10103(x, f, z));
            // An air floor gets no new top.
            tops[i] = was.method_26215() ? null : surface.at(x, f, z, was);
        }
        // Nothing to write, so no sink is made and the chunk isn't relit.
        if (columns == 0) return false;
        // With every column cut, whole sections from the first one above the highest floor are
        // cleared outright. For example, a bottom of -64 and a highest floor of 70 give 80.
        int clearFrom = columns == 256 ? minY + (((highest + 1 - minY + 15) >> 4) << 4) : Integer.MAX_VALUE;
        // The sink spans the lowest floor up to the world's top; with clearFrom at 80, sections
        // from Y 5 upward are cleared outright.
        Sink sink = sink(level, pos, lowest, maxY, clearFrom);
        for (int i = 0; i < 256; i++) {
            int f = floors[i];
            if (f == Integer.MIN_VALUE) continue;
            int x = pos.method_8326() + (i & 15), z = pos.method_8328() + (i >> 4);
            // The floor block itself stays unless a new top replaces it.
            sink.clear(x, z, f + 1, maxY);
            if (tops[i] != null) sink.put(x, f, z, tops[i]);
        }
        // If the chunk was replaced since the sink was made, nothing is written, yet the chunk
        // still counts as cut.
        sink.apply();
        return true;
    }

    /** Columns within two blocks of the spared position, or spared by StarBridge, stay as they are. */
    private boolean spares(int x, int z) {
        // The spared square is five columns wide, two on each side of the spared position.
        return (spared != null && Math.abs(x - spared.method_10263()) <= 2 && Math.abs(z - spared.method_10260()) <= 2)
                || StarBridge.spares(level, x, z);
    }

    /** Hands an unfinished excavation to the lingering list, which drives it to the end. */
    public void linger() {
        // Nothing checks whether it is already listed or finished; a finished one drops out at the
        // next tickLingering.
        LINGERING.add(this);
    }

    /** Drives every lingering excavation; finished and failing ones drop out. */
    public static void tickLingering() {
        // A copy, so a done callback may start or hand on another excavation meanwhile.
        for (Excavation dig : List.copyOf(LINGERING)) {
            try {
                dig.tick();
            } catch (RuntimeException | LinkageError failed) {
                HalleyAddon.LOG.error("{}: its leftover cutting failed and was dropped", dig.label, failed);
                LINGERING.remove(dig);
                continue;
            }
            // Removal goes by identity, since Excavation doesn't override equals.
            if (dig.finished) LINGERING.remove(dig);
        }
    }

    /** Drops every lingering excavation; their chunks stay as far as they got. */
    public static void clearLingering() {
        LINGERING.clear();
    }

    /** Writes blocks, grouped into one sink per chunk; blocks in unloaded chunks are skipped. */
    public static void paint(class_3218 level, Map<class_2338, class_2680> blocks) {
        // Sinks are keyed by the chunk's packed position, so blocks in one chunk share a sink.
        Long2ObjectOpenHashMap<Sink> sinks = new Long2ObjectOpenHashMap<>();
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2338 p = e.getKey();
            long key = class_1923.method_8331(p.method_10263() >> 4, p.method_10260() >> 4);
            Sink sink = sinks.get(key);
            if (sink == null) {
                sink = sink(level, new class_1923(p.method_10263() >> 4, p.method_10260() >> 4),
                        level.method_31607(), level.method_31600(), Integer.MAX_VALUE);
                sinks.put(key, sink);
            }
            // A block's coordinates outside the chunk's span are dropped by put.
            sink.put(p.method_10263(), p.method_10264(), p.method_10260(), e.getValue());
        }
        List<class_1923> painted = new ArrayList<>();
        for (Sink sink : sinks.values()) {
            // A chunk not loaded gave its sink no live chunk, so it is stale from the start.
            if (sink.stale()) continue;
            sink.apply();
            painted.add(sink.pos);
        }
        if (!painted.isEmpty()) StarBridge.relight(level, painted);
    }

    /**
     * One chunk's writes between two heights. Filled anywhere (only its own arrays are touched),
     * applied on the server thread. Writes are kept per section, 4096 states each, made on the
     * first write; null is no write. Later writes win.
     */
    public static final class Sink {
        private final class_3218 level;
        private final class_1923 pos;
        /** The live chunk when the sink was made; another one (or none) later means stale. */
        private final @Nullable class_2818 chunk;
        private final int fromY, toY;
        /** The section Y of the lowest section in the span, and of the first one cleared outright. */
        private final int base, outFrom;
        /**
         * One array of 4096 per section from base upward; null until prepare, and null again after
         * release.
         */
        private class_2680 @Nullable [][] writes;
        private boolean released;

        private Sink(class_3218 level, class_1923 pos, int fromY, int toY, int clearFrom) {
            this.level = level;
            this.pos = pos;
            this.chunk = level.method_14178().method_21730(pos.field_9181, pos.field_9180);
            this.fromY = fromY;
            this.toY = toY;
            this.base = fromY >> 4;
            // Rounded up, so a section is cleared outright only when it lies wholly above clearFrom.
            this.outFrom = Math.ceilDiv(clearFrom, 16);
        }

        /** Readies the section table; clear and put do it too when it was not called. */
        public void prepare() {
            // A span from -64 to 319 gives base -4 and 24 sections. After release no table is made
            // again.
            if (writes == null && !released) writes = new class_2680[Math.max(0, (toY >> 4) - base + 1)][];
        }

        /** Clears the column between the heights (both included) to air. */
        public void clear(int x, int z, int fromY, int toY) {
            // Columns of other chunks are ignored, so a sink only ever writes its own chunk.
            if (!mine(x, z)) return;
            class_2680 air = class_2246.field_10124.method_9564();
            for (int y = Math.max(fromY, this.fromY), top = Math.min(toY, this.toY); y <= top; y++) {
                // In a section cleared outright, air is already what goes there: dropping an
                // earlier write is enough, and no array is made.
                boolean outright = y >> 4 >= outFrom;
                class_2680[] cells = cells(y, !outright);
                if (cells != null) cells[cell(x, y, z)] = outright ? null : air;
            }
        }

        public void put(int x, int y, int z, class_2680 state) {
            // Writes outside this chunk's columns or outside the span are dropped without error.
            class_2680[] cells = mine(x, z) && y >= fromY && y <= toY ? cells(y, true) : null;
            if (cells != null) cells[cell(x, y, z)] = state;
        }

        /** True when the chunk was unloaded or replaced since the sink was made. */
        public boolean stale() {
            // Compares by identity: a reloaded chunk is a new object, so a sink made before the
            // reload is stale.
            return chunk == null || level.method_14178().method_21730(pos.field_9181, pos.field_9180) != chunk;
        }

        public void release() {
            // With released set, prepare makes no new table and every later write is dropped.
            released = true;
            writes = null;
        }

        /** Writes everything into the live chunk at once, then releases; a stale sink writes nothing. */
        public void apply() {
            // prepare first, so a sink with no writes still has its sections, and its outright
            // ones still get cleared.
            prepare();
            if (released || stale()) return;
            class_2826[] sections = chunk.method_12006();
            class_2680 air = class_2246.field_10124.method_9564();
            class_2338.class_2339 at = new class_2338.class_2339();
            int x0 = pos.method_8326(), z0 = pos.method_8328();
            for (int s = 0; s < writes.length; s++) {
                int sy = base + s, index = chunk.method_31602(sy << 4);
                class_2680[] cells = writes[s];
                boolean outright = sy >= outFrom;
                class_2826 section = sections[index];
                // A section is passed over when it has no writes and isn't outright, or when it is
                // outright and method_38292 holds for it.
                if (cells == null && (!outright || section.method_38292())) continue;
                // Only a section whose palette may hold a protected state pays for the check per block.
                boolean guard = section.method_19523(Protected::is);
                for (int i = 0; i < 4096; i++) {
                    // The section's local y is the index's top four bits, matching the layout in
                    // cell.
                    int y = (sy << 4) + (i >> 8);
                    class_2680 state = cells == null ? null : cells[i];
                    if (state == null && outright) state = air;
                    // An outright section covers all 16 layers, so heights outside the span are
                    // skipped here.
                    if (state == null || y < fromY || y > toY) continue;
                    class_2680 old = section.method_12254(i & 15, i >> 8, i >> 4 & 15);
                    // Blocks already in the wanted state are skipped, and a protected block keeps
                    // its state.
                    if (old == state || guard && Protected.is(old)) continue;
                    chunk.method_12010(at.method_10103(x0 + (i & 15), y, z0 + (i >> 4 & 15)), state, FLAGS);
                }
            }
            // Releasing afterwards makes a second apply write nothing.
            release();
        }

        private boolean mine(int x, int z) {
            return x >> 4 == pos.field_9181 && z >> 4 == pos.field_9180;
        }

        private class_2680 @Nullable [] cells(int y, boolean make) {
            prepare();
            if (writes == null) return null; // released
            int s = (y >> 4) - base;
            // Arrays are made only when a write needs one; clearing an outright section makes
            // none.
            if (writes[s] == null && make) writes[s] = new class_2680[4096];
            return writes[s];
        }

        /** The index inside a section: y, then z, then x, four bits each. */
        private static int cell(int x, int y, int z) {
            // For x 17, y 70 and z -3 this is 6 << 8 | 13 << 4 | 1, which is 1745.
            return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
        }
    }
}
