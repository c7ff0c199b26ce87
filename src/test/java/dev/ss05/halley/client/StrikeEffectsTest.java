/*
 * Checks that strikes cast on the server appear on the client as HalleyFx, MoonFx and ProximaFx
 * effects holding plans equal to the server's. Their clocks must follow the cast speed, the frames
 * must pass to a shader pack while one is on, and leaving must clear them all. StrikeMusic is
 * checked too: it plays the player's own Ogg file and falls back to the addon's sound when that
 * file is broken, and its pitch follows the strike clock. Joining must recreate the music folder
 * with a README. The server's spells are read through reflection on Spell's private static ACTIVE
 * list, and tests that cast wait for every spell to end and move the player back, so later tests
 * start clean.
 */
package dev.ss05.halley.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.compat.StarBridge;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1144;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4228;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The strike effects on the client, their film windows and their music. */
class StrikeEffectsTest {
    /**
     * One game for the class, started before any test runs.
     */
    private static Game g;

    @BeforeAll
    static void boot() {
        g = Game.start(Path.of("target/test-run"));
    }

    /** The server's running spells. */
    private static List<?> spells() throws ReflectiveOperationException {
        // Spell is looked up by name and its private static ACTIVE list is read, so the server's
        // plans can be compared without an accessor.
        Field active = Class.forName("dev.ss05.halley.compat.v1_6_1.Spell").getDeclaredField("ACTIVE");
        active.setAccessible(true);
        return (List<?>) active.get(null);
    }

    /** The plan of the server's newest spell. */
    private static Object serverPlan() throws ReflectiveOperationException {
        // The newest spell is the last in the list, so this must be called right after the cast it
        // checks.
        Object spell = spells().getLast();
        Field plan = spell.getClass().getDeclaredField("plan");
        plan.setAccessible(true);
        return plan.get(spell);
    }

    @Test
    void strikesRunOnTheClientWithTheServersPlanUntilLeaving() throws Exception {
        Path music = StrikeMusic.folder();
        // A file beginning with OggS here serves as the player's own Luna track.
        Files.writeString(music.resolve("luna.ogg"), "OggS and the rest of a track");
        g.command("gamemode creative");
        // Far from spawn, so these strikes land away from the places other tests use.
        g.command("tp 6000 64 6000");
        try {
            // Each strike gets its own target spot, and all run at speed 4; every plan is captured
            // right after its own cast.
            g.command("ssa strike halley at 5960 64 6040 0.3 inf 4");
            HalleyPlan comet = (HalleyPlan) serverPlan();
            g.command("ssa strike luna at 5960 64 5960 0.5 inf 4");
            MoonPlan moon = (MoonPlan) serverPlan();
            g.command("ssa strike proxima at 6060 64 5940 0.2 inf 4");
            ProximaPlan star = (ProximaPlan) serverPlan();
            // One tick carries the three casts over to the client.
            g.tick(1);
            HalleyFx halley = HalleyFx.active().getLast();
            MoonFx luna = MoonFx.active().getLast();
            ProximaFx proxima = ProximaFx.active().getLast();
            // The client's plans hold the same params and target points as the server's.
            assertEquals(comet.params, halley.plan.params);
            assertEquals(comet.touchdown, halley.plan.touchdown);
            assertEquals(moon.params, luna.plan.params);
            assertEquals(moon.restCentre, luna.plan.restCentre);
            assertEquals(star.params, proxima.plan.params);
            assertEquals(star.target, proxima.plan.target);
            double before = luna.time(0);
            g.tick(8);
            // At speed 4 the clocks run four ticks a tick; Luna's music has started, from the player's own file.
            assertEquals(before + 32, luna.time(0), 1e-6);
            class_1144 sounds = class_310.method_1551().method_1483();
            class_1113 track = sounds.playing().stream()
                    .filter(s -> s.method_4775().method_12832().equals("luna_music")).findFirst().orElseThrow();
            // The playing Luna track streams as class_4228, which the broken-file test below shows
            // the fallback is not.
            assertInstanceOf(class_4228.class, sounds.stream(track).join());
            int seed = g.player().method_5628();
            // The compass spin for the player's seed is negative while no flash storm is under
            // way.
            assertTrue(ProximaFx.compassSpin(seed) < 0);
            // With a shader pack in use the frames hand the strikes to its passes, as with the
            // game started with iris.
            FabricLoader.getInstance().addMod("iris", "iris", "stand-in");
            g.command("shaderpack on");
            try {
                // Ticks, at most 100 times, until Proxima's clock is four past FLASH, so the pack
                // is checked while the flash runs.
                for (int i = 0; i < 100 && proxima.time(0) < ProximaFx.FLASH + 4; i++) g.tick(1);
                assertTrue(ShaderPacks.active());
            } finally {
                g.command("shaderpack off");
            }
            // One tick after the pack is switched off, the frames no longer go to it.
            g.tick(1);
            assertFalse(ShaderPacks.active());
            // The flash's storm takes over the compass.
            assertTrue(ProximaFx.compassSpin(seed) >= 0);

            // Leaving drops every client effect and ends the storm's hold on the compass.
            g.command("leave");
            assertTrue(HalleyFx.active().isEmpty() && MoonFx.active().isEmpty() && ProximaFx.active().isEmpty());
            assertTrue(ProximaFx.compassSpin(seed) < 0);
            // Deleting the folder and everything in it, then joining, shows that join recreates it
            // with a README.
            try (Stream<Path> files = Files.list(music)) {
                for (Path file : files.toList()) Files.delete(file);
            }
            Files.delete(music);
            g.command("join");
            assertTrue(Files.isRegularFile(music.resolve("README.txt")));
        } finally {
            // If the test failed between leave and join there is no player, so it rejoins before
            // cleaning up.
            if (g.player() == null) g.command("join");
            Files.deleteIfExists(music.resolve("luna.ogg"));
            // The strikes end before other tests run.
            for (int i = 0; i < 400 && !spells().isEmpty(); i++) g.tick(1);
            // Back at spawn and in survival, as the other tests expect.
            g.command("tp 0.5 64 0.5");
            g.command("gamemode survival");
        }
    }

    @Test
    void musicPitchFollowsTheSpeedTrimmedToTheStrikeClock() throws Exception {
        // Speed 3 with the clock at the music's start yields pitch 2, not 3.
        assertEquals(2f, StrikeMusic.play("proxima_music", () -> 3, 60, () -> 60, () -> true).field_5441);
        double[] clock = {60};
        // Speed 1 with the clock held at 60 while 150 ms pass, so the music runs ahead of the
        // strike.
        StrikeMusic music = StrikeMusic.play("proxima_music", () -> 1, 60, () -> clock[0], () -> false);
        music.method_16896();
        Thread.sleep(150);
        // Ahead of the clock: lower, by 5% at most; far behind: 5% higher.
        music.method_16896();
        assertEquals(0.95f, music.field_5441, 1e-6);
        // Jumping the clock 2000 ticks puts the music far behind, and the pitch rises only to the
        // 5% limit.
        clock[0] = 2060;
        music.method_16896();
        assertEquals(1.05f, music.field_5441, 1e-6);
        // Stops the sound so it does not keep playing into other tests.
        class_310.method_1551().method_1483().method_4870(music);
    }

    @Test
    void brokenOwnMusicFallsBackToTheAddons() throws Exception {
        Path own = StrikeMusic.folder().resolve("luna.ogg");
        // A file that is not Ogg where the player's own Luna track is looked for.
        Files.writeString(own, "not an Ogg file");
        try {
            StrikeMusic music = StrikeMusic.play("luna_music", () -> 1, 20, () -> 20, () -> true);
            // The stream is not class_4228, the kind the player's own file gave above, so the
            // addon's sound is used instead.
            assertFalse(class_310.method_1551().method_1483().stream(music).join() instanceof class_4228);
        } finally {
            Files.delete(own);
        }
    }

    @Test
    void everyStrikeSoundIsDeclaredWithAnOggFile() throws Exception {
        class_1144 sounds = class_310.method_1551().method_1483();
        // Five events the addon declares plus one it does not; only the declared ones are streamed
        // and checked further.
        for (String name : List.of("luna_music", "luna_music_epic", "proxima_music", "convergence_panel",
                "convergence_shatter", "undeclared")) {
            class_1109 sound = new class_1109(HalleyAddon.id(name), class_3419.field_15248, 1f, 1f,
                    class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0, 0, 0, true);
            sounds.method_4873(sound);
            // The game refuses an event that no sounds.json declares.
            assertEquals(!name.equals("undeclared"), sounds.method_4877(sound), name);
            // The undeclared event is skipped, because it has neither a stream nor a file.
            if (!sounds.method_4877(sound)) continue;
            sounds.stream(sound).join();
            // Each declared event's file in the addon's resources must begin with the four bytes
            // of the Ogg capture pattern.
            try (InputStream in = HalleyAddon.class.getResourceAsStream("/assets/shooting_star_addition/sounds/" + name + ".ogg")) {
                assertEquals("OggS", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
            }
            // Stops each sound before the next one is tried.
            sounds.method_4870(sound);
        }
    }

    @Test
    void flareAndCastAtTheCastersFeetKeepTheirKindOnTheClient() throws Exception {
        // A spot of its own, away from the other strike tests.
        g.command("tp 7000 64 7000");
        try {
            // Majors and cataclysms share powers 1.0 to 1.2: the client must still show no CME here.
            ProximaParams major = ProximaParams.flare(1.1f, 2);
            // Starts the flare directly, 40 blocks east and 40 south of the player, with a fixed
            // seed and a tuning of its own.
            StarBridge.startFlare(g.player(), g.player().method_73189().method_1031(40, 0, 40), 12345L, major,
                    new CastTuning(1.1f, 60f, 1f));
            g.tick(1);
            // The client holds the flare's own params, equal to the server's, and not params
            // inferred from its power.
            assertEquals(major, ProximaFx.active().getLast().plan.params);
            assertEquals(((ProximaPlan) serverPlan()).params, ProximaFx.active().getLast().plan.params);
            // A cast at the caster's own feet starts where it ends too, and is still no flare.
            g.command("ssa strike proxima at ~ ~ ~ 0.2 inf 4");
            g.tick(1);
            // The cast's params equal plain ProximaParams.of(0.2f), so it did not become a flare.
            assertEquals(ProximaParams.of(0.2f), ProximaFx.active().getLast().plan.params);
        } finally {
            // Up to 600 ticks for the flare and the cast to finish before the player goes back to
            // spawn.
            for (int i = 0; i < 600 && !spells().isEmpty(); i++) g.tick(1);
            g.command("tp 0.5 64 0.5");
        }
    }
}
