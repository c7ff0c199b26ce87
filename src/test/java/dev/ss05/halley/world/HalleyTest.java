/*
 * Casts Halley through the remote skill and checks the crater, the trench, the damage to a nearby
 * mob and the rule that only one Halley flies at a time. It also checks the terrain helpers
 * underneath: HalleyCasting.surface falls back to a given height for unloaded or empty columns,
 * and Excavation cuts to a floor while leaving protected blocks, floorless columns and a spared
 * square alone. Excavation also waits for chunks that are not loaded yet. All of it runs in one
 * shared Game, at sites far apart so the tests do not touch each other's ground.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Halley's cast through the remote skill, and the terrain rules it rests on. */
class HalleyTest {
    private static final Game G = Game.start(Path.of("target/test-run"));

    static class_2248 at(int x, int y, int z) {
        return G.world().method_8320(new class_2338(x, y, z)).method_26204();
    }

    /** The highest block that blocks movement. */
    static class_2248 top(int x, int z) {
        // The heightmap gives the first free y above the column, so one below it is the top block.
        return at(x, G.world().method_8624(class_2902.class_2903.field_13203, x, z) - 1, z);
    }

    @Test
    void cometCutsHurtsAndWaitsItsTurn() {
        class_3222 p = G.player();
        // Position, rotation and game mode are saved here and restored in finally, so later tests
        // find the player as before.
        class_243 was = p.method_73189();
        float yaw = p.method_36454(), pitch = p.method_36455();
        boolean creative = p.creative;
        // Chunks 560 to 565 by 557 to 563 cover blocks 8960 to 9055 by 8912 to 9023, taking in the
        // player's spot 60 blocks south of the aim, the trench and the crater.
        for (int cx = 560; cx <= 565; cx++) for (int cz = 557; cz <= 563; cz++) G.world().loadChunk(cx, cz);
        class_1309 zombie = new class_1309(class_1299.field_6051, G.world());
        zombie.method_5814(9003.5, 64, 9000.5);
        G.world().method_8649(zombie);
        try {
            p.method_5814(9000.5, 64, 8940.5);
            G.command("look 0 10");
            G.command("ssa strike halley at 9000 64 9000");
            // In survival a second Halley is refused while the first is still on its way, with a
            // chat message saying so.
            G.command("gamemode survival");
            p.chat.clear();
            assertEquals("[remote] halley refused", G.command("remote halley 0.3"));
            assertTrue(p.chat.stream().anyMatch(l -> l.contains("SA-01 Halley is already on its way")), p.chat.toString());
            // In creative the same call is allowed.
            G.command("gamemode creative");
            assertEquals("[remote] halley cast", G.command("remote halley 0.3"));
            G.tick(360);
        } finally {
            p.creative = creative;
            p.method_36456(yaw);
            p.method_36457(pitch);
            p.method_5814(was.field_1352, was.field_1351, was.field_1350);
        }
        // the crater at the aim, the trench ploughed from touchdown 48 blocks short of it
        assertTrue(at(9000, 63, 9000) == class_2246.field_10124 && at(9000, 63, 8976) == class_2246.field_10124);
        assertTrue(Set.of(class_2246.field_10092, class_2246.field_23869).contains(top(9000, 9000)), top(9000, 9000) + "");
        assertTrue(Set.of(class_2246.field_10092, class_2246.field_23869, class_2246.field_10253).contains(top(9000, 8976)));
        // The surface at the aim sinks below 60.
        assertTrue(G.world().method_8624(class_2902.class_2903.field_13203, 9000, 9000) < 60);
        // 30 blocks east of the aim the ground keeps its original block.
        assertEquals(class_2246.field_10219, at(9030, 63, 9000));
        assertTrue(zombie.method_6032() < 20);
    }

    @Test
    void groundFallsBackForUnloadedAndEmptyColumns() {
        class_3218 w = G.world();
        // An unloaded column returns the fallback passed in, 7, and must not load its chunk, as
        // the next line checks.
        assertEquals(7, HalleyCasting.surface(w, -20000.5, -20000.5, 7));
        // >> rounds toward negative infinity, so -20001 >> 4 is chunk -1251.
        assertFalse(w.method_8393(-20001 >> 4, -20001 >> 4));
        // block -9501 (chunk -594), emptied down to the bedrock; a trunc instead of a floor reads -9500
        w.loadChunk(-594, -594);
        for (int y = -63; y < 70; y++) w.method_8652(new class_2338(-9501, y, -9501), class_2246.field_10124.method_9564(), 3);
        // A column with nothing left in it also returns the fallback.
        assertEquals(7, HalleyCasting.surface(w, -9500.5, -9500.5, 7));
        // -9499.5 floors to block -9500, next door, which still has ground with its top at 64.
        assertEquals(64, HalleyCasting.surface(w, -9499.5, -9500.5, 7));
    }

    /** Round -9000.5 9000.5, radius 20, floor 58; column x -9005 has no floor; chunk (-562, 563) loads late. */
    @Test
    void excavationLeavesFloorlessSparedAndProtectedAndWaitsForLand() {
        class_3218 w = G.world();
        // Loads a 4 by 4 chunk square around the round, then unloads one chunk so part of the work
        // must wait.
        for (int cx = -564; cx <= -561; cx++) for (int cz = 561; cz <= 564; cz++) w.loadChunk(cx, cz);
        w.unloadChunk(-562, 563);
        // A block that the excavation must leave in place, with the air above it still cut.
        w.method_8652(new class_2338(-9003, 61, 9003), class_2246.field_9987.method_9564(), 3);
        // The floor function returns Integer.MIN_VALUE for column x -9005, meaning that column has
        // no floor; the spared square is centred on -9010 9006.
        Excavation dig = Excavation.start(w, new class_243(-9000.5, 64, 9000.5), 20,
                (x, z) -> x == -9005 ? Integer.MIN_VALUE : 58, (x, y, z, old) -> class_2246.field_10092.method_9564(),
                new class_2338(-9010, 64, 9006), "t2 dig", 4);
        for (int i = 0; i < 30; i++) dig.tick();
        // 30 ticks are not enough while a chunk in the round is unloaded; loading it lets the work
        // finish within 25 more.
        assertFalse(dig.done());
        w.loadChunk(-562, 563);
        for (int i = 0; i < 25; i++) dig.tick();
        assertTrue(dig.done());
        // cut, with the new top on the floor, also in the chunk loaded late
        for (int[] c : new int[][] {{-9004, 9004}, {-8990, 9010}}) {
            assertEquals(class_2246.field_10124, at(c[0], 59, c[1]));
            assertEquals(class_2246.field_10092, at(c[0], 58, c[1]));
        }
        assertEquals(class_2246.field_9987, at(-9003, 61, 9003));
        assertEquals(class_2246.field_10124, at(-9003, 62, 9003));
        // no floor, spared (5x5 round -9010 9006) and outside the radius: untouched
        for (int[] c : new int[][] {{-9005, 9004}, {-9012, 9008}, {-9016, 9015}}) {
            assertEquals(class_2246.field_10219, at(c[0], 63, c[1]), c[0] + " " + c[1]);
        }
        // -9013 is one column past the spared square, so it is cut.
        assertEquals(class_2246.field_10124, at(-9013, 63, 9006));
    }
}
