package dev.ss05.halley.compat.v1_6_1;

import cyou.rimuru.rimulib.api.NetApi;
import cyou.rimuru.rimulib.skill.Skill;
import cyou.rimuru.rimulib.skill.SkillSet;
import cyou.rimuru.shootingstardemo.il11ill1iil;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** A skill cast playing out in the world over several ticks, stepped by its own clock. */
abstract class Spell {
    /** Every spell still running. */
    private static final List<Spell> ACTIVE = new ArrayList<>();

    final Skill skill;

    /** Entity id of the player the effect is shown as cast by. */
    private final int fxCaster;
    final class_3218 level;
    final UUID casterId;
    /** The caster while online and in this world, else null. */
    protected class_3222 caster;
    final class_243 origin;
    final class_243 target;
    final long seed;
    protected int age;
    private final CastTuning tuning;
    private final float yaw;
    /** How far the cast has run; advances by the tuning's speed every tick. */
    private double clock;

    /**
     * Origin and yaw are taken from the caster at cast time and stay fixed while the spell runs.
     */
    Spell(Skill skill, class_3222 caster, class_243 target, long seed, CastTuning tuning) {
        this.skill = skill;
        this.level = caster.method_51469();
        this.casterId = caster.method_5667();
        this.caster = caster;
        this.fxCaster = caster.method_5628();
        this.origin = caster.method_73189();
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = caster.method_36454();
    }

    /** For a cast without a caster: it starts at the target, under a random caster id, at the given tick. */
    Spell(Skill skill, class_3222 near, class_243 target, long seed, CastTuning tuning, int startTick) {
        this.skill = skill;
        this.level = near.method_51469();
        this.casterId = UUID.randomUUID();
        this.caster = null;
        this.fxCaster = near.method_5628();
        this.origin = target;
        this.target = target;
        this.seed = seed;
        this.tuning = tuning;
        this.yaw = near.method_36454();
        // Age and clock both start at startTick, so steps before it never run.
        this.age = startTick;
        this.clock = startTick;
    }

    /** Runs step {@code now} of the cast. */
    protected abstract void onTick(int now);

    /** Whether the cast is over. */
    protected abstract boolean finished();

    /** The entity ids the effect is aimed at. */
    protected abstract int[] fxTargets();

    /** Called once the spell has been removed. */
    protected abstract void onEnd();

    /** Whether the spell no longer keeps its caster busy. */
    protected abstract boolean worldDone();

    /** How far the effect reaches; players within it of the target are sent the effect. */
    protected abstract double reach();

    /** Maps the run clock to the last step that is due. */
    protected double planClock(double clock) {
        return clock;
    }

    /** Runs every step due by the clock and reports whether the spell is over. */
    private boolean tick() {
        // Found again every tick: the caster may have joined since the cast began.
        caster = level.method_8503().method_3760().method_14602(casterId);
        if (caster != null && caster.method_51469() != level) caster = null;   // Only a caster in this world counts.
        // Example with the default planClock: at speed 2.5 the clock reads 0, 2.5 and 5 on
        // successive ticks, so step 0 runs, then steps 1 and 2, then steps 3 to 5. At speed 0.5 a
        // step runs every other tick.
        int due = (int) Math.floor(planClock(clock));
        // finished() is checked before each step, so no step runs once the cast is over, even if
        // more are due.
        while (age <= due && !finished()) {
            onTick(age);
            age++;
        }
        // The clock advances after stepping, so the first tick runs only what is due at the
        // starting clock.
        clock += tuning.speed();
        return finished();
    }

    /** Registers the spell and sends its effect to players in range of the target. */
    static void start(Spell spell) {
        ACTIVE.add(spell);
        StrikeFx fx = new StrikeFx(
                SkillSet.indexOf(spell.skill),
                spell.fxCaster,
                spell.origin,
                spell.target,
                spell.yaw,
                spell.seed,
                spell.fxTargets(),
                // Only a flare starts with no caster.
                (everyone(spell.casterId) ? StrikeFx.FLAG_FOR_EVERYONE : 0) | (spell.caster == null ? StrikeFx.FLAG_FLARE : 0),
                spell.tuning.power(),
                spell.tuning.speed()
        );
        // Example: a reach of 600 gives a range of 664, and any reach below 448 gives 512.
        double range = Math.max(512.0, spell.reach() + 64.0);
        for (class_3222 player : spell.level.method_18456()) {
            // The squared distance is compared with range * range. The negated test also skips a
            // NaN distance.
            if (!(player.method_5707(spell.target) <= range * range)) continue;
            if (NetApi.canSend(player, StrikeFx.TYPE)) NetApi.send(player, fx);
        }
    }

    /** Whether this caster's effect is flagged for everyone. */
    private static boolean everyone(UUID casterId) {
        // Any linkage or runtime failure here counts as not flagged, so the cast goes on without
        // the flag.
        try {
            return il11ill1iil.liiillli1l(casterId);
        } catch (LinkageError | RuntimeException e) {
            // The other mod may be missing or not match.
            return false;
        }
    }

    /** Whether this caster has a spell of this skill that still keeps them busy. */
    static boolean busy(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            if (spell.skill == skill && spell.casterId.equals(caster) && !spell.worldDone()) return true;
        }
        return false;
    }

    /** Whether this caster has a spell of this skill still running at all. */
    static boolean running(Skill skill, UUID caster) {
        for (Spell spell : ACTIVE) {
            if (spell.skill == skill && spell.casterId.equals(caster)) return true;
        }
        return false;
    }

    static void tickAll() {
        // This loops over a copy, so tick() and onEnd() may start or end spells without breaking
        // the loop. Spells added during it first tick on the next call.
        for (Spell spell : List.copyOf(ACTIVE)) {
            boolean done;
            try {
                done = spell.tick();   // A spell that fails is stopped rather than left to fail every tick.
            } catch (RuntimeException | LinkageError e) {
                HalleyAddon.LOG.error("{} failed and was stopped", spell.skill.id(), e);
                done = true;
            }
            if (done) {
                // The spell is removed before onEnd(), so running() is already false inside it,
                // and a failing onEnd() still leaves it removed.
                ACTIVE.remove(spell);
                try {
                    spell.onEnd();
                } catch (RuntimeException | LinkageError e) {
                    HalleyAddon.LOG.error("{} failed while ending", spell.skill.id(), e);
                }
            }
        }
    }

    static void clear() {
        // Drops every spell without calling onEnd().
        ACTIVE.clear();
    }
}
