/*
 * Exercises Stellar Convergence, which fires the caster's picked weapons at staggered times so
 * that their impacts land on one shared tick. Picks reach the server either through arm(), which
 * writes the client config and sends it the way the panel does, or directly through
 * Convergence.received. fired() then reads chat tick by tick to learn when each weapon fired. The
 * tests cover the Stellar Quartet lock, delays worked out from impact times and speed, the ring
 * that keeps the caster out of reach, the finale's wait, the codec's 32-pick limit, and how the
 * film and other cutscenes are handled. reset() runs after every test, because the game and the
 * convergence state are shared.
 */
package dev.ss05.halley.compat.v1_6_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.terrain.Carving;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.StellarQuartet;
import dev.ss05.halley.client.AdditionPanel;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.FilmSplit;
import dev.ss05.halley.client.HalleyClientConfig;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_9129;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Stellar Convergence: the cast with the client's picks, its timing rules and its film. */
class ConvergenceTest {
    private static Game g;
    /**
     * The client config path and its original text, read once before any test so reset() can write
     * it back.
     */
    private static Path config;
    private static String saved;

    @BeforeAll
    static void boot() throws IOException {
        g = Game.start(Path.of("target/test-run"));
        config = FabricLoader.getInstance().getConfigDir().resolve("shooting_star_addition-client.toml");
        saved = Files.readString(config);
    }

    @AfterEach
    void reset() throws IOException {
        // Weapons still pending would fire in later tests; rejoining drops the views and films and sends the restored picks.
        Convergence.clear();
        Files.writeString(config, saved);
        g.command("leave");
        g.command("join");
    }

    /** Writes the client config and sends the choices and picks, as the panel does. */
    private static void arm(String toml) throws IOException {
        // The file must be written before SPEC reloads it, and the choice is sent afterwards; one
        // tick then lets the server receive it.
        Files.writeString(config, toml);
        HalleyClientConfig.SPEC.load();
        AdditionPanel.sendChoice();
        g.tick(1);
    }

    private static Convergence.Pick pick(String id) {
        // A pick for the given skill id, with the same fixed other values in every test.
        return new Convergence.Pick(id, 1, 20, 1, 1);
    }

    /** Ticks n times: by skill id, the world tick at which each weapon said "<title> fired". */
    private static Map<String, Long> fired(int n) {
        Map<String, Long> at = new HashMap<>();
        // Chat is cleared first so messages from before the call are not counted.
        g.player().chat.clear();
        for (int i = 0; i < n; i++) {
            g.tick(1);
            for (Skill skill : Convergence.remote().skills) {
                // putIfAbsent keeps the first tick a weapon said it fired, taken from the world
                // tick after that step.
                if (g.player().chat.contains(skill.title() + " fired")) at.putIfAbsent(skill.id(), g.world().method_75260());
            }
            // Cleared after every tick, so each message is matched only on the tick it appeared.
            g.player().chat.clear();
        }
        return at;
    }

    @Test
    void firesTheArmedWeaponsToHitOnOneTick() throws IOException {
        arm("convergence = [\"gungnir\", \"meridian\"]");
        g.player().chat.clear();
        // Refused with a Stellar Quartet hint until tell() unlocks it for the player.
        assertEquals("[remote] convergence refused", g.command("remote convergence"));
        assertTrue(g.player().chat.getLast().contains("Stellar Quartet"));
        StellarQuartet.tell(g.player(), true);
        assertEquals("[remote] convergence cast", g.command("remote convergence"));
        // 120 ticks cover Meridian's 110-tick wait after Gungnir.
        Map<String, Long> at = fired(120);
        // Impacts 323 and 213 ticks: Meridian goes 110 ticks after Gungnir.
        assertEquals(110, at.get("meridian") - at.get("gungnir"));

        // With no weapons ticked the strike command fails and the chat asks for weapons.
        arm("convergence = []");
        g.player().chat.clear();
        assertTrue(g.command("ssa strike convergence").startsWith("[error]"));
        assertTrue(g.player().chat.getFirst().contains("Tick the weapons"));
    }

    @Test
    void weaponsWaitForTheSlowestImpact() {
        Convergence.received(g.player(), new Convergence.Picks(false,
                List.of(pick("the_shooting_star"), pick("gungnir"), pick("tesseract"))));
        // The next tick, when the weapons with no wait fire.
        long now = g.world().method_75260() + 1;
        g.command("ssa strike convergence at 0 64 40 1 inf 2");
        // Halves round up: 353/2 = 176.5 gives 177 and 323/2 = 161.5 gives 162, so Gungnir waits
        // 177 − 162 = 15 ticks.
        Map<String, Long> at = fired(20);
        // At speed 2 the impacts 353 and 323 take 177 and 162 ticks; Tesseract's is unknown, so it fires at once.
        assertEquals(now, at.get("the_shooting_star"));
        assertEquals(now, at.get("tesseract"));
        assertEquals(now + 15, at.get("gungnir"));
        // The shared hit is the slowest known impact, 177 ticks from now.
        assertEquals(now + 177, ConvergenceView.running().getLast().hitAt());
    }

    @Test
    void addonWeaponStepsItsImpactOnTheSharedHit() throws ReflectiveOperationException {
        // Read by reflection to find the Proxima spell among the server's running spells.
        Field active = Spell.class.getDeclaredField("ACTIVE");
        active.setAccessible(true);
        g.command("tp 9000 64 9000");
        try {
            // Proxima is picked with a power of its own, 0.2, and two weapons with default picks.
            Convergence.received(g.player(), new Convergence.Picks(false,
                    List.of(new Convergence.Pick("proxima", 0.2f, 20, 1, 1), pick("gungnir"), pick("meridian"))));
            g.command("ssa strike convergence at 9000 64 9100 1 inf 4");
            g.tick(1);
            // The view knows the shared hit tick one tick after the cast.
            long hit = ConvergenceView.running().getLast().hitAt();
            long stepped = -1;
            // Watches until five ticks past the hit for the tick on which the Proxima spell's age
            // first passes IMPACT, which must be the hit itself.
            while (stepped < 0 && g.world().method_75260() < hit + 5) {
                g.tick(1);
                for (Spell spell : (List<Spell>) active.get(null)) {
                    if (spell instanceof ProximaSpell && spell.age > ProximaPlan.IMPACT) stepped = g.world().method_75260();
                }
            }
            assertEquals(hit, stepped);
        } finally {
            // Up to 600 ticks for the spells to end before moving back to spawn.
            for (int i = 0; i < 600 && !((List<?>) active.get(null)).isEmpty(); i++) g.tick(1);
            g.command("tp 0.5 64 0.5");
        }
    }

    @Test
    void ringKeepsTheCasterOutsideEveryReach() {
        Convergence.received(g.player(), new Convergence.Picks(true,
                List.of(pick("the_shooting_star"), pick("tesseract"), pick("hyperion"))));
        g.command("ssa strike convergence");
        g.tick(1);
        ConvergenceView.View view = ConvergenceView.running().getLast();
        // The reaches of the_shooting_star, tesseract and hyperion at power 1, by colour.
        Map<Integer, Double> reach = Map.of(0x9AD8FF, 200.0, 0x4AFFC8, 96.0, 0xFF4A6E, 80.0);
        // Only the horizontal distance counts: each ring point must clear its weapon's reach by at
        // least 24 blocks.
        class_243 me = g.player().method_73189();
        for (int i = 0; i < 3; i++) {
            class_243 spot = view.points()[i];
            double clear = Math.hypot(me.field_1352 - spot.field_1352, me.field_1350 - spot.field_1350);
            assertTrue(clear - reach.get(view.colors()[i]) >= 24, "inside the reach of weapon " + i);
        }
    }

    @Test
    void finaleWaitsForTheOthersUntilItsLatestTick() {
        // Runs once with the world idle and once while a Carving is in progress.
        for (boolean busy : new boolean[] {false, true}) {
            Convergence.received(g.player(), new Convergence.Picks(false, List.of(pick("gravitia"), pick("gungnir"))));
            // An open Carving stands for work still going on, and finish() in finally ends it even
            // if an assertion fails.
            Carving carving = busy ? new Carving(g.world(), false) : null;
            try {
                g.command("ssa strike convergence at 0 64 40 1 inf 4");
                // 150 ticks cover 81 + 60 = 141, and 330 cover 81 + 240 = 321.
                Map<String, Long> at = fired(busy ? 330 : 150);
                // Gungnir hits 81 ticks in at speed 4; the finale goes 60 past the hit, or 240 while work goes on.
                assertEquals(81 + (busy ? 240 : 60), at.get("gravitia") - at.get("gungnir"));
            } finally {
                if (carving != null) carving.finish();
            }
        }
    }

    @Test
    void picksCodecReadsAtMost32() {
        class_9129 buf = new class_9129(Unpooled.buffer());
        // Forty picks are encoded, but only 32 come back from decoding.
        Convergence.Picks.CODEC.encode(buf, new Convergence.Picks(true, Collections.nCopies(40, pick("gungnir"))));
        assertEquals(32, Convergence.Picks.CODEC.decode(buf).picks().size());
    }

    @Test
    void casterSeesTheFilmAndOtherCinematicsWaitTillPastTheHit() throws IOException {
        // With the split film the caster's screen shows two FilmSplit views, one per weapon.
        arm("convergence = [\"gungnir\", \"meridian\"]\nconvergence_film = \"split\"");
        g.command("ssa strike convergence at 0 64 40 1 inf 4");
        g.tick(1);
        assertEquals(2, FilmSplit.count());

        // Without the split, the Convergence cutscene plays and no split views open.
        arm("convergence = [\"gungnir\", \"meridian\"]");
        g.command("ssa strike convergence at 0 64 40 1 inf 4");
        g.tick(1);
        assertEquals(TssLink.CONVERGENCE.title(), CutsceneDirector.current().title);
        assertEquals(0, FilmSplit.count());
        // Ticks until 20 ticks past the shared hit, by which time both weapons' shots are frozen
        // into panels.
        long hit = ConvergenceView.running().getLast().hitAt();
        while (g.world().method_75260() < hit + 20) g.tick(1);
        // Both weapons' shots were frozen into panels; a cinematic is held through 20 ticks past the hit.
        assertEquals(2, FilmPanels.frozen());
        Cutscene held = new Cutscene(null, 1, "held", 0, 0, List.of());
        // Played exactly 20 ticks past the hit, the cutscene is held and gets no clock.
        CutsceneDirector.play(held);
        assertNull(held.clock);
        g.tick(1);
        Cutscene after = new Cutscene(null, 1, "after", 0, 0, List.of());
        // One tick later a cutscene starts at once and gets its clock.
        CutsceneDirector.play(after);
        assertNotNull(after.clock);
    }
}
