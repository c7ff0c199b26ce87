/*
 * Checks Proxima's radiation zones through /ssa zones. They are listed the same way with or
 * without "list", hurt mobs each second less toward the edge and not at all outside, survive a
 * server restart, expire when enough time passes, and can be cleared. The test starts by clearing
 * and restarting, so zones from other tests cannot change the counts.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1309;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Proxima's radiation zones: listed, hurting, saved with the world, expiring and cleared. */
class ZonesTest {
    private static final Game G = Game.start(Path.of("target/test-run"));

    /**
     * Returns a copy of the chat lines the command produced, cleared first so only its output is
     * kept.
     */
    private static List<String> zones(String verb) {
        G.player().chat.clear();
        G.command("ssa zones" + verb);
        return List.copyOf(G.player().chat);
    }

    private static class_1309 mob(double dx, double dz) {
        class_1309 mob = new class_1309(class_1299.field_6085, G.world());
        // Mob offsets are from 3000.5 -2999.5, the centre block of the first zone.
        mob.method_5814(3000.5 + dx, 64, -2999.5 + dz);
        G.world().method_8649(mob);
        return mob;
    }

    @Test
    void zonesHurtPersistExpireAndClear() {
        G.command("gamemode creative");
        G.command("tp 3030 64 -3000");
        zones(" clear");
        // saved clean, so a zone that isn't marked for saving is lost
        G.restartServer();
        // 0.2 lays 2400 ticks over 11.6 blocks, 0.3 lays 3600
        G.command("ssa strike proxima at 3000 64 -3000 0.2");
        G.command("ssa strike proxima at 3060 64 -3000 0.3");
        // Long enough for both strikes to land and lay their zones.
        G.tick(600);
        List<String> listed = zones("");
        assertEquals("2 radiation zone(s) in this world:", listed.get(0));
        assertTrue(listed.get(1).matches("  3000 64 -3000, 23 blocks wide, 11\\d s left"), listed.get(1));
        assertEquals(listed, zones(" list"));

        // every second, weaker towards the edge, nothing outside (in the box round it)
        class_1309 centre = mob(0, 0), edge = mob(-10, 0), out = mob(9, 9);
        G.tick(20);
        // The mobs start at 10 health, so these are the losses over one second.
        float c = 10 - centre.method_6032(), e = 10 - edge.method_6032();
        assertTrue(c <= 2 && c > e && e > 0, c + " " + e);
        assertEquals(10, out.method_6032());
        G.tick(20);
        // A second second takes about the same amount again from the centre mob.
        assertEquals(2 * c, 10 - centre.method_6032(), 0.2);

        listed = zones("");
        G.restartServer();
        assertEquals(listed, zones(""));
        // 2400 ticks on: the 0.2 zone, which lasts 2400 ticks, has run out, while the 0.3 zone's
        // 3600 have not.
        G.world().setTime(G.world().method_75260() + 2400);
        G.tick(20);
        // Two lines: the header and the one zone left.
        assertEquals(2, zones("").size(), "the first has expired");
        assertEquals(List.of("Cleared 1 radiation zone(s) in this world."), zones(" clear"));
        assertEquals(List.of("No radiation zones in this world."), zones(""));
    }
}
