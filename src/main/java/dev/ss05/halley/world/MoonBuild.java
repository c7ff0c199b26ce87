package dev.ss05.halley.world;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.content.HalleyContent;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import org.jspecify.annotations.Nullable;

/**
 * Builds the touchdown: cuts the crater round the mark and lays the moon at its rest place, chunk
 * by chunk, closest to the mark first. The blocks are worked out off the server thread and applied
 * on it within a per-tick time budget; a build left unfinished when its moonfall ends keeps going
 * on later ticks as a lingering build.
 */
public final class MoonBuild {
    /** The server-thread time cap per tick. */
    private static final long BUDGET_NANOS = 15_000_000L;

    /** The share of the moon's cheese that is holey. */
    private static final double HOLEY = 0.12;

    /** Off-thread workers, sized below the cores so the game keeps its own; 1 on a two-core box. */
    private static final int BUILDERS =
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 2));

    /**
     * Daemon threads, so the pool alone does not hold the JVM open.
     */
    private static final ExecutorService BUILD =
            Executors.newFixedThreadPool(
                    BUILDERS,
                    r -> {
                        Thread t = new Thread(r, "Luna moon builder");
                        t.setDaemon(true);
                        return t;
                    });

    /** The most chunks worked on at once. */
    private static final int IN_FLIGHT = 32;

    /** Past moonfalls still finishing their crater across later ticks. */
    private static final List<MoonBuild> LINGERING = new ArrayList<>();

    /** A chunk's part of the crater and of the moon, and how far each has got. */
    private static final class Chunk {
        final class_1923 pos;
        final boolean moon;
        boolean cut;
        boolean built;
        /**
         * Set while a job for this chunk is queued, so it is never started twice.
         */
        boolean busy;

        Chunk(final class_1923 pos, final boolean core, final boolean moon) {
            this.pos = pos;
            this.moon = moon;
            // A chunk outside the core starts as cut and one outside the moon starts as built, so
            // each flag tracks only work the chunk really has.
            this.cut = !core;
            this.built = !moon;
        }
    }

    /** One chunk off the thread: its part of the cut and of the moon and the sink they land on. */
    private record Job(Chunk chunk, boolean cut, boolean moon, Excavation.Sink sink, CompletableFuture<Void> work) {
    }

    private final class_3218 level;
    private final MoonPlan plan;
    private final Excavation.Floor floor;
    private final Excavation.Surface surface;
    private final @Nullable class_2338 spared;
    private final int maxY;
    private final int moonFrom;
    private final int moonTo;

    private final Long2ObjectOpenHashMap<Chunk> chunks = new Long2ObjectOpenHashMap<>();
    private final List<Chunk> order = new ArrayList<>();
    private final ArrayDeque<Job> jobs = new ArrayDeque<>();

    private boolean moonTime;
    /**
     * Stays -1 until the first tick, which starts the clock for the summary.
     */
    private long begun = -1L;
    private long worstTick;
    /**
     * The summary is logged once.
     */
    private boolean logged;

    public MoonBuild(
            final class_3218 level,
            final MoonPlan plan,
            final double coreRadius,
            final Excavation.Floor floor,
            final Excavation.Surface surface,
            final @Nullable class_2338 spared) {
        this.level = level;
        this.plan = plan;
        this.floor = floor;
        this.surface = surface;
        this.spared = spared;
        this.maxY = level.method_31600();
        double r = plan.params.moonRadius();
        // The moon's height span, kept inside the world.
        this.moonFrom = Math.max(level.method_31607(), class_3532.method_15357(plan.restCentre.field_1351 - r - 1.0));
        this.moonTo = Math.min(maxY, class_3532.method_15384(plan.restCentre.field_1351 + r + 1.0));
        // The box is centred on the mark, so it must reach both the core circle and the far edge
        // of the moon. For example, a core of 20 and a rest centre 30 off with r 12 give a reach
        // of 42.
        double reach =
                Math.max(
                        coreRadius,
                        Math.hypot(
                                        plan.restCentre.field_1352 - plan.target.field_1352,
                                        plan.restCentre.field_1350 - plan.target.field_1350)
                                + r);
        // Flooring, then shifting, gives the chunk index for negative coordinates too.
        int cx0 = class_3532.method_15357(plan.target.field_1352 - reach) >> 4;
        int cx1 = class_3532.method_15357(plan.target.field_1352 + reach) >> 4;
        int cz0 = class_3532.method_15357(plan.target.field_1350 - reach) >> 4;
        int cz1 = class_3532.method_15357(plan.target.field_1350 + reach) >> 4;
        for (int x = cx0; x <= cx1; x++) {
            for (int z = cz0; z <= cz1; z++) {
                boolean core = touches(x, z, plan.target.field_1352, plan.target.field_1350, coreRadius);
                boolean moon = touches(x, z, plan.restCentre.field_1352, plan.restCentre.field_1350, r);
                if (core || moon) {
                    Chunk c = new Chunk(new class_1923(x, z), core, moon);
                    chunks.put(c.pos.method_8324(), c);
                    order.add(c);
                }
            }
        }
        // The chunks closest to the mark first.
        order.sort(Comparator.comparingDouble(c -> sqrDistToMark(c.pos, plan)));
    }

    private static boolean touches(
            final int x, final int z, final double cx, final double cz, final double radius) {
        // The centre is clamped into the chunk's block span to find its nearest point. For
        // example, a centre at 40 against chunk 1 (16..31) gives 31, a distance of 9.
        double nx = class_3532.method_15350(cx, x * 16.0, x * 16.0 + 15.0);
        double nz = class_3532.method_15350(cz, z * 16.0, z * 16.0 + 15.0);
        return (nx - cx) * (nx - cx) + (nz - cz) * (nz - cz) <= radius * radius;
    }

    private static double sqrDistToMark(final class_1923 pos, final MoonPlan plan) {
        // Measured from the chunk's middle block.
        double dx = pos.field_9181 * 16.0 + 8.0 - plan.target.field_1352;
        double dz = pos.field_9180 * 16.0 + 8.0 - plan.target.field_1350;
        return dx * dx + dz * dz;
    }

    /** From now on the moon is laid as well as the crater cut. */
    public void moon() {
        moonTime = true;
    }

    /** Whether the moon has been called for. */
    public boolean settled() {
        return moonTime;
    }

    /** Whether this chunk's crater is cut, or the chunk is not part of the build. */
    public boolean ready(final class_1923 pos) {
        Chunk c = chunks.get(pos.method_8324());
        // Chunks outside the build never hold anything back.
        return c == null || c.cut;
    }

    /** Nothing is in flight and every loaded chunk is finished. */
    public boolean loadedDone() {
        if (!jobs.isEmpty()) {
            return false;
        }
        for (Chunk c : order) {
            // Unloaded chunks do not count. A missing moon counts only once the moon is called
            // for.
            if ((!c.cut || (moonTime && !c.built)) && level.method_8393(c.pos.field_9181, c.pos.field_9180)) {
                return false;
            }
        }
        return true;
    }

    /** The moon is called for, nothing is in flight and every chunk is cut and built. */
    public boolean done() {
        // Unlike loadedDone, unloaded chunks count here, so a lingering build stays until its land
        // loads and finishes.
        if (!moonTime || !jobs.isEmpty()) {
            return false;
        }
        for (Chunk c : order) {
            if (!c.cut || !c.built) {
                return false;
            }
        }
        return true;
    }

    /** Calls for the moon and, when unfinished, hands the build to the lingering list. */
    public void end() {
        moonTime = true;
        // The check keeps repeated ends from listing the build twice.
        if (!done() && !LINGERING.contains(this)) {
            LINGERING.add(this);
        }
    }

    /** Drives every past moonfall still finishing its crater; finished ones drop out. */
    public static void tickLingering() {
        // The iterator lets finished and failed builds be removed mid-loop.
        Iterator<MoonBuild> it = LINGERING.iterator();
        while (it.hasNext()) {
            MoonBuild build = it.next();
            try {
                build.tick();
            } catch (RuntimeException | LinkageError failed) {
                HalleyAddon.LOG.error("A past moonfall's leftover building failed and was dropped", failed);
                // A failing build is dropped whole. Its chunks stay as they are.
                it.remove();
                continue;
            }
            if (build.done()) {
                it.remove();
            }
        }
    }

    /** Drops every lingering build. */
    public static void clearLingering() {
        // Jobs already running still finish on the workers, but nothing applies their results.
        LINGERING.clear();
    }

    public void tick() {
        long start = System.nanoTime();
        begun = begun < 0 ? start : begun;
        List<class_1923> swapped = new ArrayList<>();
        // Fold in the finished chunks first (they free their in-flight slots).
        while (!jobs.isEmpty()
                && jobs.peek().work().isDone()
                && System.nanoTime() - start < BUDGET_NANOS) {
            Job job = jobs.poll();
            // Cleared first, so every outcome below frees the chunk.
            job.chunk().busy = false;
            try {
                job.work().join();
            } catch (CompletionException failed) {
                HalleyAddon.LOG.error(
                        "Luna: the crater and moon in chunk {} failed, leaving it as it is", job.chunk().pos, failed);
                job.sink().release();
                // A failed chunk counts as cut and built, so it is never retried and done() can
                // still become true.
                job.chunk().cut = true;
                job.chunk().built = true;
                continue;
            }
            if (job.sink().stale()) {
                // The sink went stale: drop it and let the chunk be tried again.
                job.sink().release();
                // The flags are left as they were and busy is cleared, so the loop below can start
                // the chunk again.
                continue;
            }
            job.sink().apply();
            // The flags are OR-ed, so a cut-only job never clears built.
            job.chunk().cut |= job.cut();
            job.chunk().built |= job.moon();
            swapped.add(job.chunk().pos);
        }
        // Start the unfinished loaded chunks, closest first.
        for (Chunk c : order) {
            if (jobs.size() >= IN_FLIGHT || System.nanoTime() - start > BUDGET_NANOS) {
                break;
            }
            // Skipped when busy, when nothing is left for now (cut, and built or the moon not yet
            // called for), or when its land is not loaded.
            if (c.busy || (c.cut && (c.built || !moonTime)) || !level.method_8393(c.pos.field_9181, c.pos.field_9180)) {
                continue;
            }
            Job job = start(c);
            // No job means nothing to build, and start has already marked the chunk cut.
            if (job != null) {
                jobs.add(job);
            }
        }
        // Relight the chunks that were written.
        if (!swapped.isEmpty()) {
            StarBridge.relight(level, swapped);
        }
        long end = System.nanoTime();
        worstTick = Math.max(worstTick, end - start);
        if (!logged && moonTime && loadedDone()) {
            logged = true;
            int waiting = 0;
            for (Chunk c : order) {
                waiting += (c.cut && c.built) ? 0 : 1;
            }
            HalleyAddon.LOG.info(
                    "Luna: the crater round the moon and the moon are done where land is loaded: {} chunks in {}"
                            + " s (worst tick {} ms); {} wait for their land to load",
                    order.size() - waiting,
                    Math.round((end - begun) / 1.0e8) / 10.0,
                    worstTick / 1_000_000L,
                    waiting);
        }
    }

    /**
     * Reads one chunk's cut floors and tops on the server thread and queues the off-thread work:
     * the cut, the moon and the blocks Protected keeps, all into one sink. Null when there is
     * nothing to build here.
     */
    private @Nullable Job start(final Chunk c) {
        // Which parts this job does, fixed now before the flags change.
        boolean cut = !c.cut;

        boolean moon = moonTime && !c.built;

        // Each column's floor and the block that tops it; spared columns and floors above the
        // world are left out.
        int[] floors = null;
        class_2680[] tops = null;
        // Without the moon, the lowest floor alone sets the bottom of the span.
        int fromY = moon ? moonFrom : Integer.MAX_VALUE;
        int clearFrom = Integer.MAX_VALUE;
        if (cut) {
            floors = new int[256];
            tops = new class_2680[256];
            int columns = 0;
            int lowest = Integer.MAX_VALUE;
            int highest = Integer.MIN_VALUE;
            class_2338.class_2339 at = new class_2338.class_2339();
            for (int i = 0; i < 256; i++) {
                // The low four bits of i give x and the high four give z.
                int x = c.pos.method_8326() + (i & 15);
                int z = c.pos.method_8328() + (i >> 4);
                int f = spares(x, z) ? Integer.MIN_VALUE : floor.floor(x, z);
                floors[i] = f;
                // Integer.MIN_VALUE marks a column left alone: spared, without a floor, or with a
                // floor above the world.
                if (f == Integer.MIN_VALUE || f > maxY) {
                    floors[i] = Integer.MIN_VALUE;
                    continue;
                }
                columns++;
                lowest = Math.min(lowest, f);
                highest = Math.max(highest, f);
                class_2680 was = level.method_8320(at.method_10103(x, f, z));
                // An air floor gets no new top.
                tops[i] = was.method_26215() ? null : surface.at(x, f, z, was);
            }
            // With nothing to cut and no moon, the chunk is marked cut and no job is made.
            if (columns == 0 && !moon) {
                c.cut = true;
                return null;
            }
            fromY = Math.min(fromY, lowest);
            // With every column cut, whole sections from the first one above the highest floor
            // can be cleared outright.
            if (columns == 256) {
                int min = level.method_31607();
                // Rounds up to the first section boundary above the highest floor. For example,
                // with a bottom of -64 and a highest floor of 70: 71+64+15=150, 150>>4=9,
                // 9<<4=144, so clearing starts at 80.
                clearFrom = min + (((highest + 1 - min + 15) >> 4) << 4);
            }
        }
        // The cut runs to the world top, the moon only to moonTo.
        int toY = cut ? maxY : moonTo;
        fromY = Math.max(level.method_31607(), Math.min(fromY, toY));

        // The blocks Protected keeps in the loaded chunk are written back over the build.
        class_2818 live = level.method_14178().method_21730(c.pos.field_9181, c.pos.field_9180);
        // Read here on the server thread. No chunk at hand means no kept blocks.
        Long2ObjectMap<class_2680> kept = live == null ? null : Protected.scan(live);

        Excavation.Sink sink =
                StarBridge.sink(level, c.pos, fromY, toY, kept == null ? clearFrom : Integer.MAX_VALUE);
        c.busy = true;
        // Final copies for the worker lambda.
        final int[] f = floors;
        final class_2680[] t = tops;
        final int lo = fromY;
        return new Job(
                c,
                cut,
                moon,
                sink,
                CompletableFuture.runAsync(
                        () -> {
                            // The order is cut, then moon, then kept blocks, so the kept ones are
                            // written last.
                            sink.prepare();
                            if (cut) {
                                cutColumns(c.pos, sink, f, t, toY);
                            }
                            if (moon) {
                                fillMoon(c.pos, sink);
                            }
                            if (kept != null) {
                                for (Long2ObjectMap.Entry<class_2680> e : kept.long2ObjectEntrySet()) {
                                    int y = class_2338.method_10071(e.getLongKey());
                                    // Only kept blocks inside this sink's height span go back.
                                    if (y >= lo && y <= toY) {
                                        sink.put(
                                                class_2338.method_10061(e.getLongKey()),
                                                y,
                                                class_2338.method_10083(e.getLongKey()),
                                                e.getValue());
                                    }
                                }
                            }
                        },
                        BUILD));
    }

    /** Columns within two blocks of the spared position, or spared by StarBridge, stay as they are. */
    private boolean spares(final int x, final int z) {
        // Spares a 5×5 square of columns centred on the spared position.
        return (spared != null
                        && Math.abs(x - spared.method_10263()) <= 2
                        && Math.abs(z - spared.method_10260()) <= 2)
                || StarBridge.spares(level, x, z);
    }

    /** Clears each cut column above its floor and puts its new top on the floor. */
    private void cutColumns(
            final class_1923 pos, final Excavation.Sink sink, final int[] floors, final class_2680[] tops, final int toY) {
        for (int i = 0; i < 256; i++) {
            int f = floors[i];
            if (f == Integer.MIN_VALUE) {
                continue;
            }
            int x = pos.method_8326() + (i & 15);
            int z = pos.method_8328() + (i >> 4);
            // The floor block itself stays unless a new top replaces it.
            sink.clear(x, z, f + 1, toY);
            if (tops[i] != null) {
                sink.put(x, f, z, tops[i]);
            }
        }
    }

    /** Whether this block of the moon is holey cheese. */
    private boolean holeyAt(final int x, final int y, final int z) {
        return plan.hash(x + 7919, y - 104729, z + 1299709) < HOLEY;
    }

    private void fillMoon(final class_1923 pos, final Excavation.Sink sink) {
        double r = plan.params.moonRadius();
        double cy = plan.restCentre.field_1351;
        class_2680 cheese = HalleyContent.MOON_CHEESE.method_9564();
        class_2680 holey = HalleyContent.HOLEY_MOON_CHEESE.method_9564();
        class_2680 molten = HalleyContent.MOLTEN_MOON_CHEESE.method_9564();
        class_2338 core = plan.params.core() ? plan.core : null;
        int x0 = pos.field_9181 * 16;
        int z0 = pos.field_9180 * 16;
        for (int dx = 0; dx < 16; dx++) {
            int x = x0 + dx;
            // Each block is measured from its centre.
            double ex = x + 0.5 - plan.restCentre.field_1352;
            for (int dz = 0; dz < 16; dz++) {
                int z = z0 + dz;
                double ez = z + 0.5 - plan.restCentre.field_1350;
                double flat = ex * ex + ez * ez;
                if (flat > r * r || StarBridge.spares(level, x, z)) {
                    continue;
                }
                // The moon's half-height in this column, sampled at block centres. For example,
                // r=10, flat=36 and cy=70.5 give half=8, so blocks 62 to 78.
                double half = Math.sqrt(r * r - flat);
                int from = Math.max(moonFrom, class_3532.method_15384(cy - half - 0.5));
                int to = Math.min(moonTo, class_3532.method_15357(cy + half - 0.5));
                for (int y = from; y <= to; y++) {
                    // Only the single core block becomes molten, and only when the params ask for
                    // a core.
                    boolean heart = core != null
                            && x == core.method_10263()
                            && y == core.method_10264()
                            && z == core.method_10260();
                    sink.put(x, y, z, heart ? molten : holeyAt(x, y, z) ? holey : cheese);
                }
            }
        }
    }
}
