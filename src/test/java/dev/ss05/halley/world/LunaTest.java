/*
 * Casts Luna twice through the remote skill and checks that a moon of the addon's cheese blocks is
 * laid in the crater's box. The cast finishes once a chunk unloaded mid-flight comes back, and
 * protected blocks survive it. MoonBuild is also driven directly: it must ask for columns
 * nearest-first by chunk, skip floorless and spared columns, keep protected blocks and still cut a
 * chunk replaced while its job was running. The builders run between ticks, so the loops sleep
 * between ticks to give them time.
 */
package dev.ss05.halley.world;

import static dev.ss05.halley.world.HalleyTest.at;
import static org.junit.jupiter.api.Assertions.*;

import dev.ss05.halley.EpicMode;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Luna's moonfall through the remote skill, and MoonBuild's rules. */
class LunaTest {
    private static final Game G = Game.start(Path.of("target/test-run"));

    /** Ticks (letting the builders work) until the condition holds, at most n ticks. */
    private static void until(BooleanSupplier done, int n) throws InterruptedException {
        for (int i = 0; i < n && !done.getAsBoolean(); i++) {
            // The pause lets work done off the tick thread catch up; the assertion after the loop
            // fails if the condition never held within n ticks.
            Thread.sleep(20);
            G.tick(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /** That block of the addon in A's moon box. */
    private static int moon(String block) {
        // The count reply starts with the 8-character "[count] ", so the number follows it.
        return Integer.parseInt(G.command("count shooting_star_addition:" + block + " 11990 55 12005 12027 90 12040").substring(8));
    }

    /** A at 12008 11992, approached along +z so it rolls about 30 on; B, epic, 200 east. */
    @Test
    void moonfallCutsLaysTheMoonAndFinishesLateLand() throws InterruptedException {
        class_3222 p = G.player();
        class_243 was = p.method_73189();
        boolean epic = EpicMode.on(p);
        class_3218 w = G.world();
        // Skipping chunk x 754 to 760 (blocks 12064 to 12175) loads two separate regions, one
        // round each impact, with no ground loaded between them.
        for (int cx = 748; cx <= 766; cx++) for (int cz = 747; cz <= 753; cz++) if (cx < 754 || cx > 760) w.loadChunk(cx, cz);
        // Blocks set in the crater and inside the moon's rest place, both of which must still be
        // there at the end.
        class_2338 crater = new class_2338(12010, 60, 11992), inMoon = new class_2338(12008, 71, 12014);
        w.method_8652(crater, class_2246.field_9987.method_9564(), 3);
        w.method_8652(inMoon, class_2246.field_9987.method_9564(), 3);
        try {
            EpicMode.choose(p, false);
            // 100 blocks south of the aim, so the strike comes in along +z.
            p.method_5814(12008.5, 64, 11892.5);
            G.command("ssa strike luna at 12008 64 11992");
            // the chunk under the moon's rest place, gone before the moon is laid
            w.unloadChunk(750, 751);
            EpicMode.choose(p, true);
            p.method_5814(12208.5, 64, 11892.5);
            G.command("ssa strike luna at 12208 64 11992");
        } finally {
            // Epic mode and position go back to what they were whatever happens above.
            EpicMode.choose(p, epic);
            p.method_5814(was.field_1352, was.field_1351, was.field_1350);
        }
        // contact at 340, or at 420 with epic
        G.tick(341);
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            G.tick(1);
        }
        // A has struck and cut its crater, while B, with its later epic contact, still shows
        // untouched ground.
        assertEquals(class_2246.field_10124, at(12008, 63, 11992));
        assertEquals(class_2246.field_10219, at(12208, 63, 11992));
        until(() -> at(12208, 63, 11992) == class_2246.field_10124, 100);
        G.tick(60);
        // No molten cheese yet, because the moon's rest chunk is still unloaded.
        assertEquals(0, moon("molten_moon_cheese"));
        w.loadChunk(750, 751);
        until(() -> moon("molten_moon_cheese") == 1, 200);
        int cheese = moon("moon_cheese"), holey = moon("holey_moon_cheese");
        // More than 6500 blocks of cheese, of which 12% give or take 2 points are holey.
        assertTrue(cheese + holey > 6500, cheese + " " + holey);
        assertEquals(0.12, holey / (double) (cheese + holey), 0.02);
        assertEquals(class_2246.field_9987, w.method_8320(crater).method_26204());
        assertEquals(class_2246.field_9987, w.method_8320(inMoon).method_26204());
    }

    /** Round -12000.5 -12000.5: floor 60 but none at x -11990, spared round -12005 -12005; chunk (-750, -751) replaced in flight. */
    @Test
    void buildGoesNearestFirstSparesAndRetriesStaleChunks() throws InterruptedException {
        class_3218 w = G.world();
        for (int cx = -753; cx <= -748; cx++) for (int cz = -753; cz <= -748; cz++) w.loadChunk(cx, cz);
        w.method_8652(new class_2338(-12010, 62, -11995), class_2246.field_9987.method_9564(), 3);
        class_243 mark = new class_243(-12000.5, 64, -12000.5);
        // The same point serves as both positions of the plan.
        MoonPlan plan = new MoonPlan(mark, mark, 0, 1, MoonParams.of(MoonConfig.tuning(), 64, new class_243(0, 0, 0), 1));
        List<class_1923> seen = new ArrayList<>();
        // The floor function records each chunk the first time it is asked about, so seen holds
        // the order in which the build reaches chunks.
        MoonBuild build = new MoonBuild(w, plan, 30, (x, z) -> {
            class_1923 c = new class_1923(x >> 4, z >> 4);
            if (!seen.contains(c)) seen.add(c);
            return x == -11990 ? Integer.MIN_VALUE : 60;
        }, (x, y, z, old) -> class_2246.field_10092.method_9564(), new class_2338(-12005, 64, -12005));
        // Ticks until that chunk's job is started; it is applied no sooner than the next tick.
        for (int i = 0; i < 20 && !seen.contains(new class_1923(-750, -751)); i++) build.tick();
        assertTrue(seen.contains(new class_1923(-750, -751)));
        // Unloading and reloading replaces the chunk while its job is in flight, and the build
        // must redo it.
        w.unloadChunk(-750, -751);
        w.loadChunk(-750, -751);
        for (int i = 0; i < 300 && !build.loadedDone(); i++) {
            Thread.sleep(5);
            build.tick();
        }
        assertTrue(build.loadedDone());
        // Each chunk centre must be at least as far from the mark as the one before: nearest
        // first.
        double last = 0;
        for (class_1923 c : seen) {
            double d = Math.hypot(c.field_9181 * 16 + 8 - mark.field_1352, c.field_9180 * 16 + 8 - mark.field_1350);
            assertTrue(d >= last, seen.toString());
            last = d;
        }
        // the replaced chunk cut all the same
        assertEquals(class_2246.field_10124, at(-11995, 61, -12005));
        assertEquals(class_2246.field_10092, at(-11995, 60, -12005));
        assertEquals(class_2246.field_10124, at(-12008, 63, -12005));
        // -11990 has no floor, and -12005 -12005 and -12003 -12007 lie inside the spared area, so
        // all three keep their original top block.
        for (int[] c : new int[][] {{-11990, -12005}, {-12005, -12005}, {-12003, -12007}}) {
            assertEquals(class_2246.field_10219, at(c[0], 63, c[1]), c[0] + " " + c[1]);
        }
        assertEquals(class_2246.field_9987, at(-12010, 62, -11995));
    }
}
