/*
 * Drives one shared game through leave and join commands and rewritten config files to check what
 * joining does. It checks that the player is greeted with the server's no-cooldown state and that
 * the client's evac, epic and no-cooldown choices are recorded, then dropped on leaving.
 * HalleyConfig's no_cooldown switch gates everything, and no_cooldown_survival widens it from
 * creative players to everyone. Remote casts are refused during a cooldown unless no cooldown
 * applies, and casts made by command start no cooldown. Each test restores the file or config it
 * changed in finally, because GAME and the loaded config outlive the test.
 */
package dev.ss05.halley;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cyou.rimuru.rimulib.skill.SkillSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;

/** Joining: the greeting, the settings and the choices sent back; the config and no-cooldown rules. */
class JoinTest {
    /**
     * Started once for the class, so player state, cooldowns and the loaded config carry over from
     * one test to the next.
     */
    private static final Game GAME = Game.start(Path.of("target/test-run"));

    @TempDir
    Path dir;

    /**
     * Builds a separate player at the given level; the tests name a level-4 player op and a
     * level-0 one user, and only op is told when no cooldown is off.
     */
    private static class_3222 player(int level, boolean creative) {
        class_3222 p = new class_3222(GAME.server(), GAME.world(), new GameProfile(UUID.randomUUID(), "P"), level);
        p.creative = creative;
        return p;
    }

    /**
     * Loading the written file replaces the active common config until HalleyConfig.load() with no
     * argument brings back the normal one.
     */
    private void common(String toml) throws Exception {
        Files.writeString(dir.resolve("common.toml"), toml);
        HalleyConfig.load(dir.resolve("common.toml"));
    }

    @Test
    void joinGreetsAndRecordsTheClientsChoices() throws Exception {
        // The client settings file in the loader's config dir; its text is kept in saved and
        // written back in finally so later tests join with the same choices.
        Path client = FabricLoader.getInstance().getConfigDir().resolve("shooting_star_addition-client.toml");
        String saved = Files.readString(client);
        boolean creative = GAME.player().creative;
        try {
            // Turns the client's own no-cooldown choice off and evac lift and epic on, so the
            // rejoin below must carry all three to the server.
            Files.writeString(client, saved.replace("no_cooldown = true", "no_cooldown = false")
                    .replace("evac_lift = false", "evac_lift = true").replace("epic = false", "epic = true"));
            // Leaving and joining again makes the edited file's choices reach the server.
            GAME.command("leave");
            GAME.command("join");
            class_3222 p = GAME.player();
            p.creative = true;
            // The greeting reports the server's setting, creative only, whatever the client chose.
            assertTrue(p.chat.stream().anyMatch(l -> l.startsWith("[SA Series] No cooldown is ON here (creative mode only)")), p.chat.toString());
            assertTrue(Evac.on(p) && EpicMode.on(p));
            // Joining with these choices leaves Stellar Quartet locked.
            assertFalse(StellarQuartet.unlocked(p));
            // Creative and allowed by the server, yet no cooldown does not apply, because the
            // client sent no_cooldown = false.
            assertFalse(NoCooldown.appliesTo(p));
            GAME.command("leave");
            // Leaving clears the recorded evac and epic choices for this player object.
            assertFalse(Evac.on(p) || EpicMode.on(p));
            // a value of the wrong type leaves the defaults, rather than failing the settings' answer
            Files.writeString(client, saved.replace("epic = false", "epic = \"yes\""));
            assertEquals("", GAME.command("join"));
        } finally {
            // Restores the file, then rejoins so the server holds the original choices again, and
            // resets creative on the new player object.
            Files.writeString(client, saved);
            GAME.command("leave");
            GAME.command("join");
            GAME.player().creative = creative;
        }
    }

    @Test
    void masterSwitchAndWhoIsGreeted() throws Exception {
        try {
            // With the master switch off, no_cooldown_survival = true changes nothing: even a
            // creative level-4 player is neither allowed nor covered.
            common("no_cooldown = false\nno_cooldown_survival = true\n");
            class_3222 op = player(4, true), user = player(0, true);
            assertFalse(NoCooldown.allowed(op) || NoCooldown.appliesTo(op));
            NoCooldown.greet(op);
            NoCooldown.greet(user);
            // Only the level-4 player gets the OFF notice, and the level-0 player's chat stays
            // empty.
            assertTrue(op.chat.get(0).startsWith("[SA Series] No cooldown is OFF."), op.chat.toString());
            assertEquals(List.of(), user.chat);

            // Creative only: a survival player is not allowed, while the creative user is covered
            // until it opts out.
            common("no_cooldown = true\nno_cooldown_survival = false\n");
            class_3222 survivor = player(0, false);
            assertFalse(NoCooldown.allowed(survivor));
            assertTrue(NoCooldown.appliesTo(user));
            // Choosing false opts this player out, and appliesTo turns false although the server
            // allows it.
            NoCooldown.choose(user, false);
            assertFalse(NoCooldown.appliesTo(user));
            // A survival player is still greeted, and told that no cooldown is for creative mode
            // only.
            NoCooldown.greet(survivor);
            assertTrue(survivor.chat.get(0).contains("ON here (creative mode only)"), survivor.chat.toString());

            // With both switches on the survival player is covered; a second greeting is appended,
            // so it is read at index 1 behind the first.
            common("no_cooldown = true\nno_cooldown_survival = true\n");
            assertTrue(NoCooldown.appliesTo(survivor));
            NoCooldown.greet(survivor);
            assertTrue(survivor.chat.get(1).contains("ON here (everyone)"), survivor.chat.toString());
        } finally {
            // Reloads the normal config file, undoing what common() loaded.
            HalleyConfig.load();
        }
    }

    @Test
    void remoteCooldownSkippedForForcedCastsAndWhereNoCooldownApplies() throws Exception {
        // The test switches game mode, so the player's creative flag is saved here and put back in
        // finally.
        boolean creative = GAME.player().creative;
        try {
            GAME.command("gamemode survival");
            // In survival the first remote cast starts Gungnir's cooldown, so the next one right
            // after it is refused with the seconds left in chat.
            assertEquals("[remote] gungnir cast", GAME.command("remote gungnir"));
            assertEquals("[remote] gungnir refused", GAME.command("remote gungnir"));
            assertTrue(GAME.player().chat.getLast().startsWith("Gungnir is cooling down: 5.0 s left"), GAME.player().chat.toString());
            // The command's casts start no cooldown.
            GAME.command("ssa strike seven_stars");
            // Two Seven Stars strikes by command come just before the remote cast, which still
            // goes through.
            GAME.command("ssa strike seven_stars");
            assertEquals("[remote] seven_stars cast", GAME.command("remote seven_stars"));
            GAME.command("gamemode creative");
            // In creative, with no_cooldown on by default, repeated casts are never refused.
            assertEquals("[remote] meridian cast", GAME.command("remote meridian"));
            assertEquals("[remote] meridian cast", GAME.command("remote meridian"));
            // With the switch off, creative casts start a cooldown again: the first after the
            // change succeeds because none was running, and the second is refused.
            common("no_cooldown = false\n");
            assertEquals("[remote] meridian cast", GAME.command("remote meridian"));
            assertEquals("[remote] meridian refused", GAME.command("remote meridian"));
        } finally {
            HalleyConfig.load();
            GAME.player().creative = creative;
            // Waits one full SkillSet.COOLDOWN so that no cooldown started here is still running
            // when later tests cast.
            GAME.tick(SkillSet.COOLDOWN);
        }
    }

    @Test
    void missingConfigWrittenWithDefaultsAndEditsReadBack() throws Exception {
        // The config subdirectory does not exist yet, so loading must create both it and the file.
        Path file = dir.resolve("config/common.toml");
        try {
            HalleyConfig.load(file);
            // The file is written with exactly the DEFAULTS text, and the values read back match
            // it.
            assertEquals(HalleyConfig.DEFAULTS, Files.readString(file));
            assertTrue(HalleyConfig.noCooldown() && !HalleyConfig.noCooldownSurvival());
            assertEquals(new HalleyConfig.Tuning(256, 14, 48), HalleyConfig.tuning());
            assertEquals(ProximaConfig.FlareTier.MAJOR, ProximaConfig.tuning().maxTier());

            // Edits the default text in place: reach is given as the integer 300 instead of 256.0
            // and is still read, and the flare tier goes up to cataclysm.
            Files.writeString(file, HalleyConfig.DEFAULTS.replace("no_cooldown = true", "no_cooldown = false")
                    .replace("reach = 256.0", "reach = 300").replace("\"major\"", "\"cataclysm\""));
            HalleyConfig.load(file);
            assertFalse(HalleyConfig.noCooldown());
            assertEquals(300, HalleyConfig.tuning().reach());
            assertEquals(ProximaConfig.FlareTier.CATACLYSM, ProximaConfig.tuning().maxTier());

            // a file with a bad value leaves the defaults rather than failing the server's start
            Files.writeString(file, "no_cooldown = false\n[proxima]\nmax_tier = \"huge\"\n");
            // The bad max_tier discards the whole file, so no_cooldown = false, valid on its own,
            // is dropped too and noCooldown reads its default true.
            HalleyConfig.load(file);
            assertTrue(HalleyConfig.noCooldown());
            assertEquals(ProximaConfig.FlareTier.MAJOR, ProximaConfig.tuning().maxTier());
        } finally {
            HalleyConfig.load();
        }
    }
}
