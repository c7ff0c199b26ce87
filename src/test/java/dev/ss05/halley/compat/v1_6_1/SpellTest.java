/*
 * Tests the shared stepping in Spell with Probe, a spell that only records the step numbers onTick
 * receives. Spell.tickAll advances every started spell, and speed decides how many steps run in
 * one tick. A spell that throws is ended without stopping the others. busy ends as soon as
 * worldDone is true, while running lasts until the spell is removed. Every probe joins the same
 * static list of spells, so each test ticks its probes to their end.
 */
package dev.ss05.halley.compat.v1_6_1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.CastTuning;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Spell's stepping, failure and busy rules, with a spell that only records its steps. */
class SpellTest {
    private static final Game GAME = Game.start(Path.of("target/test-run"));

    /** Steps 0 to last, as a skill of its own; its target is too far for any player to be sent the effect. */
    private static final class Probe extends Spell {
        final List<Integer> steps = new ArrayList<>();
        final int last;
        boolean fail, worldDone, ended, runningAtEnd;

        Probe(float speed, int last) {
            // The speed is the last CastTuning value; the constructor starts the spell itself, so
            // creating a Probe adds it to the running spells.
            super(new Skill("t1_spell", "Spell", 0, 1, null, null, 1F, (p, t) -> true), GAME.player(), new class_243(1e6, 64, 1e6), 1, new CastTuning(1, 1, speed));
            this.last = last;
            Spell.start(this);
        }

        @Override protected void onTick(int now) {
            if (fail) throw new IllegalStateException("probe");
            steps.add(now);
        }
        /**
         * Finishes once age passes last, so steps 0 to last all run.
         */
        @Override protected boolean finished() { return age > last; }
        @Override protected int[] fxTargets() { return new int[0]; }
        @Override protected void onEnd() {
            ended = true;
            // Records inside onEnd whether the spell still counts as running.
            runningAtEnd = running(skill, casterId);
        }
        @Override protected boolean worldDone() { return worldDone; }
        @Override protected double reach() { return 10; }

        /** The steps run by one more tick. */
        List<Integer> tick() {
            // Returns only the steps added by this tick, from the list size before it.
            int from = steps.size();
            Spell.tickAll();
            return List.copyOf(steps.subList(from, steps.size()));
        }
    }

    @Test
    void clockAndSpeed() {
        // the example in Spell.tick(); the last tick stops at the end though step 5 is due
        Probe fast = new Probe(2.5F, 3);
        // At 2.5 steps a tick: 0, then 1 and 2, then only 3, because age passes last = 3 and the
        // spell ends.
        assertEquals(List.of(0), fast.tick());
        assertEquals(List.of(1, 2), fast.tick());
        assertFalse(fast.ended);
        assertEquals(List.of(3), fast.tick());
        assertTrue(fast.ended);
        // At half speed a step runs every other tick: 0, none, 1, none, 2.
        Probe slow = new Probe(0.5F, 2);
        List<List<Integer>> ticks = new ArrayList<>();
        for (int i = 0; i < 5; i++) ticks.add(slow.tick());
        assertEquals(List.of(List.of(0), List.of(), List.of(1), List.of(), List.of(2)), ticks);
        assertTrue(slow.ended);
    }

    @Test
    void failingSpellStoppedOthersGoOn() {
        Probe bad = new Probe(1, 5), good = new Probe(1, 5);
        bad.fail = true;
        // The first tick makes bad throw: it is ended and no longer running at its end, while good
        // still takes step 0 and then 1.
        assertEquals(List.of(0), good.tick());
        assertTrue(bad.ended);
        assertFalse(bad.runningAtEnd);
        assertEquals(List.of(1), good.tick());
        // good is ticked to its end so it does not stay in the shared list for other tests.
        assertFalse(good.ended);
        while (!good.ended) good.tick();
    }

    @Test
    void busyUntilWorldDoneRunningUntilRemoved() {
        // While working, the spell is both busy and running.
        Probe p = new Probe(1, 1);
        assertTrue(Spell.busy(p.skill, p.casterId) && Spell.running(p.skill, p.casterId));
        // worldDone clears busy only; two more ticks pass last = 1, end the spell and remove it,
        // and only then does running turn false.
        p.worldDone = true;
        assertFalse(Spell.busy(p.skill, p.casterId));
        assertTrue(Spell.running(p.skill, p.casterId));
        p.tick();
        p.tick();
        assertTrue(p.ended);
        assertFalse(Spell.running(p.skill, p.casterId));
    }
}
