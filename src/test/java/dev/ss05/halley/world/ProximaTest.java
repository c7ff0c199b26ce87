/*
 * Casts Proxima by command at 3000 3000 and checks what each phase does to mobs, entities and
 * land. The flash burns mobs in the open or under thin roofs but not under three solid blocks. The
 * wave hurts and knocks each mob once, and the bowl is emptied of blocks and dropped items but
 * keeps protected blocks, other entities and loot dropped after impact. The land is scorched
 * around the bowl, and a radiation zone is listed afterward. The helpers work in offsets from X
 * and Z, with roofs of solid blocks set at the given heights above a mob.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.*;

import dev.ss05.halley.content.HalleyContent;

import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Proxima cast by command, with the shelter, one-blow and protection rules it rests on. */
class ProximaTest {
    private static final Game G = Game.start(Path.of("target/test-run"));
    // the target, far from the other tests
    private static final int X = 3000, Z = 3000;

    private static class_1309 mob(int dx, int dz, int... roof) {
        class_1309 mob = new class_1309(class_1299.field_6051, G.world());
        mob.method_5814(X + dx + 0.5, 64, Z + dz + 0.5);
        G.world().method_8649(mob);
        for (int y : roof) put(class_2246.field_10340, dx, y, dz);
        return mob;
    }

    private static void put(class_2248 block, int dx, int y, int dz) {
        G.world().method_8501(new class_2338(X + dx, y, Z + dz), block.method_9564());
    }

    private static boolean is(class_2248 block, int dx, int y, int dz) {
        return G.world().method_8320(new class_2338(X + dx, y, Z + dz)).method_27852(block);
    }

    @Test
    void flashThenImpactWaveAndScorch() {
        G.command("gamemode creative");
        G.command("tp " + X + " 64 " + (Z - 60));
        // Open 20 east, thinly roofed 20 south with two blocks, roofed with three blocks and gaps
        // between them, and a far mob 35 north.
        class_1309 open = mob(20, 0), thin = mob(0, 20, 66, 67), roofed = mob(-20, 0, 66, 68, 70), far = mob(0, -35);
        // A block near the centre that the bowl must leave in place.
        put(class_2246.field_9987, 2, 62, 0);
        class_1297 frame = new class_1297(class_1299.field_6043, G.world());
        frame.method_5814(X + 1.5, 64, Z + 1.5);
        G.world().method_8649(frame);
        // An item that, unlike loot dropped after impact, is expected to be gone.
        class_1542 item = new class_1542(G.world(), X - 1.5, 64, Z - 1.5);
        G.world().method_8649(item);
        for (int y = 64; y < 67; y++) put(class_2246.field_10431, 12, y, 12);
        put(class_2246.field_10382, -12, 63, -12);

        // Power 0.2, the same strength whose zone ZonesTest reads as 23 blocks wide.
        G.command("ssa strike proxima at " + X + " 64 " + Z + " 0.2");
        G.tick(351);
        // the flash: the open and the thinly roofed burn, three solid blocks (with gaps) shelter
        assertTrue(open.method_6032() < 20 && open.method_20802() > 0);
        assertTrue(thin.method_6032() < 20 && thin.method_20802() > 0);
        assertEquals(20, roofed.method_6032());
        assertEquals(0, roofed.method_20802());
        // The far mob's health after the flash, kept so the wave's hit can be told apart from it.
        float flashed = far.method_6032();
        assertTrue(flashed < 20);

        // the wave hits once: moved out ahead of the front, the mob is not hit again
        G.tick(159);
        // Steps one tick at a time until the wave front reaches the far mob and its health
        // changes.
        for (int i = 0; i < 100 && far.method_6032() == flashed; i++) G.tick(1);
        float waved = far.method_6032();
        assertTrue(waved < flashed);
        // The far mob stands on the low-z side, so being pushed away means negative z velocity,
        // plus a lift.
        assertTrue(far.method_18798().field_1350 < 0 && far.method_18798().field_1351 > 0, "knocked away");
        // Moves the mob 6.5 blocks further out, ahead of the front; being hit once, it must not
        // lose health again.
        far.method_5814(X + 0.5, 64, Z - 41.5);
        // what drops in the bowl after the impact (loot) is spared
        class_1542 loot = new class_1542(G.world(), X + 0.5, 60, Z + 0.5);
        G.world().method_8649(loot);
        G.tick(120);
        assertEquals(waved, far.method_6032());
        assertEquals(20, roofed.method_6032());
        assertEquals(0, roofed.method_18798().method_1027(), "sheltered: not knocked");

        // the bowl: emptied round protected blocks and entities, carved
        assertTrue(is(class_2246.field_10124, 0, 63, 0) && is(class_2246.field_10124, 0, 61, 0));
        assertTrue(is(class_2246.field_9987, 2, 62, 0));
        assertTrue(frame.method_5805());
        assertFalse(item.method_5805());
        assertTrue(loot.method_5805());
        // the land: logs charred, soil weathered, ash, a lake bed left alone
        assertTrue(is(class_2246.field_22091, 12, 65, 12));
        // Two columns about 31 blocks out are checked, where no grass may remain.
        assertEquals("[count] 0", G.command("count grass_block " + (X + 31) + " 63 " + (Z - 1) + " " + (X + 32) + " 63 " + (Z + 1)));
        assertNotEquals("[count] 0", G.command("count shooting_star_addition:proxima_ash " + (X - 25) + " 64 " + (Z - 25) + " " + (X + 25) + " 64 " + (Z + 25)));
        // The lake-bed block and the one under it keep their blocks.
        assertTrue(is(class_2246.field_10382, -12, 63, -12) && is(class_2246.field_10566, -12, 62, -12));
        // the radiation zone
        G.player().chat.clear();
        G.command("ssa zones");
        assertTrue(G.player().chat.stream().anyMatch(l -> l.matches("  3000 64 3000, 23 blocks wide, 11\\d s left")));
    }
}
