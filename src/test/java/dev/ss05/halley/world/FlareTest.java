/*
 * Checks solar flares started with /ssa flare and those rolled at random from the config, using a
 * zombie placed by the player as the thing the flare must hurt. A commanded flare warns at once
 * and strikes after its warning time. When a flare falls due, another player still in the world
 * can cast it; with nobody left it is dropped. Random flares are rolled only on whole-minute
 * ticks, and never within min_minutes of the previous one.
 */
package dev.ss05.halley.world;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;

import dev.ss05.halley.HalleyConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Solar flares by command and at random, and whom a due flare is cast by. */
class FlareTest {
    private static final Game G = Game.start(Path.of("target/test-run"));

    /** A zombie by the player: any flare's flash reaches it, as a flare lands at most 80 blocks off. */
    private static class_1309 zombie() {
        G.command("gamemode creative");
        // Far from the other tests' sites; the mob stands 1.5 blocks off in x and 0.5 in z.
        G.command("tp -3000 64 3000");
        class_1309 mob = new class_1309(class_1299.field_6051, G.world());
        mob.method_5814(-2998.5, 64, 3000.5);
        G.world().method_8649(mob);
        return mob;
    }

    private static boolean alerted(class_3222 p, String start) {
        // Matches against the stored chat strings by their beginning only.
        return p.chat.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    void commandedFlareWarnsAtOnceThenStrikes() {
        class_1309 mob = zombie();
        assertEquals("[error] A flare is minor, major or cataclysm", G.command("ssa flare huge"));
        G.player().chat.clear();
        G.command("ssa flare major 5");
        // Exactly one line: the warning goes out at once and nothing else is sent yet.
        assertEquals(1, G.player().chat.size());
        assertTrue(G.player().chat.get(0).matches("Space weather alert: an? [MX].* in 5 s. Its light burns: get under 3 solid blocks!"));
        // 99 ticks is just under the 5 s warning at 20 ticks a second, so the mob must still be
        // unhurt.
        G.tick(99);
        assertEquals(20, mob.method_6032());
        G.tick(30);
        // 30 ticks later the flare has struck: the mob is hurt and burning.
        assertTrue(mob.method_6032() < 20 && mob.method_20802() > 0);
    }

    @Test
    void dueFlareIsCastByAnotherPlayerOrDropped() {
        class_1309 mob = zombie();
        // A second, non-operator player 40 blocks south, who must also be warned.
        class_3222 other = new class_3222(G.server(), G.world(), new GameProfile(UUID.randomUUID(), "Other"), 0);
        other.method_5814(-3000, 64, 3040);
        G.server().addPlayer(other);
        try {
            G.command("ssa flare major 1");
            assertTrue(alerted(other, "Space weather alert"), "everyone in the world is warned");
            // With the first player gone the due flare is cast by the other one.
            G.command("leave");
            G.tick(45);
            assertTrue(mob.method_6032() < 20, "cast by the player still there");
            G.command("join");
            class_1309 spared = zombie();
            G.command("ssa flare major 1");
            G.command("leave");
            // Both players gone: the second flare falls due with nobody to cast it.
            G.server().removePlayer(other);
            G.tick(45);
            assertEquals(20, spared.method_6032(), "nobody left: dropped");
        } finally {
            // Puts the main player back if a failed assertion left it out, so other tests still
            // have one.
            if (G.player() == null) G.command("join");
            G.server().removePlayer(other);
        }
    }

    @Test
    void randomFlaresRollOnWholeMinutesAfterTheGap() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("shooting_star_addition-common.toml");
        // The file is saved first and written back in finally, because the reload reads whatever
        // is on disk.
        String was = Files.readString(file);
        Files.writeString(file, "[proxima]\nrandom_flares = true\nmin_minutes = 2\naverage_minutes = 1\n"
                + "max_tier = \"minor\"\nwarning_seconds = 1\n");
        HalleyConfig.load();
        try {
            G.command("gamemode creative");
            // The start of the third whole minute after now, in ticks: with time 5000, 5000 / 1200
            // = 4, plus 3 is 7, giving 8400.
            long m = (G.world().method_75260() / 1200 + 3) * 1200;
            assertTrue(rolled(m));
            // One minute after a roll is inside min_minutes = 2, so no flare may be announced
            // there.
            assertFalse(rolled(m + 1200), "within min_minutes of the last");
            assertTrue(rolled(m + 2400));
        } finally {
            Files.writeString(file, was);
            HalleyConfig.load();
            SolarFlares.clear(); // the last one stays pending
        }
    }

    /** Runs the two ticks up to this minute; only its own tick may announce, and a minor flare at that. */
    private static boolean rolled(long minute) {
        // Two ticks before the minute: the first tick must stay silent and the second lands on the
        // minute itself.
        G.world().setTime(minute - 2);
        G.player().chat.clear();
        G.tick(1);
        assertFalse(alerted(G.player(), "Space weather"));
        G.tick(1);
        // This prefix is what the test expects from a minor flare, the only tier max_tier allows.
        return alerted(G.player(), "Space weather: a C");
    }
}
