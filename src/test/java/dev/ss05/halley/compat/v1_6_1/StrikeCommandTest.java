/*
 * Runs /ssa through the server's real command dispatcher as a throwaway player whose chat is
 * captured, and checks the help text, strike reports, argument errors, skill suggestions, and what
 * is left over after a cast fails or throws. Every test shares one Game started on
 * target/test-run. Tests that add skills to ShootingStarDemo.REMOTE or to a registered SkillSet
 * remove them again in finally, so later tests see the normal skill list.
 */
package dev.ss05.halley.compat.v1_6_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cyou.rimuru.rimulib.skill.Power;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.shootingstardemo.ShootingStarDemo;

import dev.ss05.halley.NoCooldown;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

import standin.Game;

/** /ssa through the dispatcher the mod registers, as a player of a given permission level. */
class StrikeCommandTest {
    private static final Game GAME = Game.start(Path.of("target/test-run"));
    /**
     * The warning line the command prints before a strike whose values it flags; help also ends
     * with it.
     */
    private static final String RED = "[RED]No limits: values past the remote's own range can freeze or crash the server.";

    /** The chat lines with their formatting (e.g. "[RED]..."), or the command's error. */
    private static List<String> run(int level, String line) {
        List<String> seen = new ArrayList<>();
        // A fresh player for each call, built with the given permission level; its overridden
        // message method appends each text's toString to seen, so nothing reaches the shared
        // player's chat.
        class_3222 p = new class_3222(GAME.server(), GAME.world(), new GameProfile(UUID.randomUUID(), "P"), level) {
            @Override
            public void method_64398(class_2561 text) {
                seen.add(text.toString());
            }
        };
        // Parse failures surface as CommandSyntaxException rather than chat; recording them with
        // an "[error] " prefix lets one list hold both kinds of outcome.
        try {
            GAME.server().method_3734().method_9235().execute(line, new class_2168(p));
        } catch (CommandSyntaxException e) {
            seen.add("[error] " + e.getRawMessage().getString());
        }
        return seen;
    }

    private static List<String> suggested() {
        // The trailing space asks for candidates for the skill argument, not for the word strike.
        return GAME.server().method_3734().method_9235().suggestions("ssa strike ", new class_2168(GAME.player()));
    }

    @Test
    void helpForOperatorsOnly() {
        // An operator gets the same four-line help for a bare command and for each subcommand
        // without arguments; level 0 fails to parse at all.
        for (String line : List.of("ssa", "ssa strike", "ssa flare")) {
            List<String> out = run(4, line);
            assertEquals(4, out.size(), line);
            assertTrue(out.get(0).startsWith("/ssa strike <skill>") && out.get(2).startsWith("/ssa zones"), line);
            assertEquals(RED, out.get(3), line);
        }
        assertEquals(List.of("[error] Unknown or incomplete command, see below for error"), run(0, "ssa"));
    }

    @Test
    void strikeReportsAndErrors() {
        // Without "at" the report has no position, and the defaults read power 1.0, damage 20.0,
        // speed 1.0.
        assertEquals(List.of("Gungnir fired", "Gungnir (power 1.0, damage 20.0, speed 1.0)"), run(4, "ssa strike gungnir"));
        // The skill id matches regardless of case, and block 10 64 5 is reported at 10.5 64.0 5.5,
        // the block's centre.
        assertEquals(List.of("Gungnir fired", "Gungnir at 10.5 64.0 5.5 (power 2.0, damage inf, speed 4.0)"),
                run(4, "ssa strike GUNGNIR at 10 64 5 2 inf 4"));
        // Power 3.5 puts the warning ahead of the report, as the speed of 0.2 does below.
        assertEquals(List.of(RED, "Gungnir fired", "Gungnir (power 3.5, damage 1.0E-4, speed 1.0)"),
                run(4, "ssa strike gungnir 3.5 0.0001"));
        assertEquals(RED, run(4, "ssa strike gungnir 1 5 0.2").get(0));
        assertEquals(List.of("[error] No remote skill called nope"), run(4, "ssa strike nope"));
        // A zero and a non-number both give the same damage message.
        for (String bad : List.of("0", "lots")) {
            assertEquals(List.of("[error] Damage is a number above 0, or inf"), run(4, "ssa strike gungnir 1 " + bad), bad);
        }
    }

    @Test
    void suggestionsAndCastsSkipHiddenAndLocked() {
        // A set registered with the flag true must supply neither suggestions nor castable skills.
        SkillSet hidden = SkillSet.register(new SkillSet("t1_hidden", true));
        Skill locked = new LockedSkill("t1_locked", "Locked", 0, 1, null, null, 1F, (p, t) -> true);
        hidden.skills.add(new Skill("t1_hidden", "Hidden", 0, 1, null, null, 1F, (p, t) -> true));
        ShootingStarDemo.REMOTE.skills.add(locked);
        try {
            List<String> ids = suggested();
            assertTrue(ids.containsAll(List.of("gungnir", "the_shooting_star", "halley", "luna", "convergence", "proxima")), ids.toString());
            assertFalse(ids.contains("t1_hidden") || ids.contains("t1_locked"), ids.toString());
            assertEquals(List.of("[error] No remote skill called t1_locked"), run(4, "ssa strike t1_locked"));
            assertEquals(List.of("[error] No remote skill called t1_hidden"), run(4, "ssa strike t1_hidden"));
        } finally {
            ShootingStarDemo.REMOTE.skills.remove(locked);
            hidden.skills.clear();
        }
    }

    @Test
    void aimAndNoCooldownUndoneAfterRefusedOrThrowingCast() {
        // Each cast records the aim and the command-cast flag as they stand inside the skill's
        // callback.
        List<Object> during = new ArrayList<>();
        // An array so the lambda can read a value the test changes between casts.
        boolean[] throwing = {false};
        Skill probe = new Skill("t1_probe", "Probe", 0, 1, null, null, 1F, (p, t) -> {
            during.add(StrikeAim.at());
            during.add(NoCooldown.commandCast());
            if (throwing[0]) throw new IllegalStateException("probe");
            // A false result is a refused cast, which the command reports as the error checked
            // below.
            return false;
        });
        ShootingStarDemo.REMOTE.skills.add(probe);
        try {
            assertEquals(List.of("[error] The skill didn't cast (see the message above)."), run(4, "ssa strike t1_probe at 1 70 2"));
            throwing[0] = true;
            assertTrue(GAME.command("ssa strike t1_probe at 1 70 2").startsWith("[error]"));
            // Both the refused and the throwing cast saw the aim and the flag set.
            assertEquals(List.of(new class_243(1.5, 70, 2.5), true, new class_243(1.5, 70, 2.5), true), during);
            // After either outcome both values are reset, so a later ordinary cast does not
            // inherit them.
            assertNull(StrikeAim.at());
            assertFalse(NoCooldown.commandCast());
        } finally {
            ShootingStarDemo.REMOTE.skills.remove(probe);
        }
    }
}
