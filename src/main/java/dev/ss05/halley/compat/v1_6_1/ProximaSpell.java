/*
 * Runs one Proxima strike on the server as a Spell. The constructors build a ProximaPlan from the
 * target, seed and params, then a ProximaStrike over the spell's level; every tick steps that
 * strike with the current tick and the spell's caster. A cast takes its params from the cast's
 * power, while a flare gets its params handed in, starts at FLARE_START and gives the strike no
 * caster of its own. The spell ends by LATEST at the latest, or earlier once the wave or the
 * strike's world work is over, and ending calls strike.end().
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.world.ProximaStrike;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/** Proxima on the server, cast or as a solar flare: drives ProximaStrike with every step. */
final class ProximaSpell extends Spell {
    /**
     * A flare's spell starts here, twenty ticks before the flash; the client's ProximaFx starts a
     * natural one (flagged as a flare) at the same tick.
     */
    static final int FLARE_START = 330;
    /**
     * worldDone can't report true until age is past this tick, so a strike whose world work
     * finishes early still runs past the flash.
     */
    private static final int FLASH = 350;
    /** The latest step, should the wave never reach its end. */
    private static final int LATEST = 2400;

    private final ProximaPlan plan;
    private final ProximaStrike strike;

    ProximaSpell(class_3222 caster, class_243 target, long seed, CastTuning cast) {
        super(TssLink.PROXIMA, caster, target, seed, cast);
        this.plan = new ProximaPlan(target, seed, ProximaParams.of(cast.power()));
        // level is set by the Spell constructor, which is why the strike can only be built after
        // the super call.
        this.strike = new ProximaStrike(level, plan, caster, cast);
    }

    /** A solar flare: no caster, shown as cast by the player it struck near. */
    ProximaSpell(class_3222 near, class_243 target, long seed, ProximaParams params, CastTuning cast) {
        super(TssLink.PROXIMA, near, target, seed, cast, FLARE_START);
        this.plan = new ProximaPlan(target, seed, params);
        // The strike itself gets a null caster, but onTick still passes the spell's caster, which
        // for a flare is the player near.
        this.strike = new ProximaStrike(level, plan, null, cast);
    }

    @Override
    protected void onTick(int now) {
        strike.tick(now, caster);
    }

    /** With a CME, over once the wave has run out; its land goes on lingering in ProximaStrike. */
    @Override
    protected boolean finished() {
        // The cap of LATEST holds in every case. With a CME the spell reads the wave radius of the
        // previous step (age - 1) and ends once it reaches waveReach; without one it waits for
        // worldDone.
        return age > LATEST || (plan.params.cme() ? plan.waveRadius(age - 1) >= plan.waveReach() : worldDone());
    }

    @Override
    protected int[] fxTargets() {
        return new int[0];
    }

    @Override
    protected void onEnd() {
        strike.end();
    }

    @Override
    protected boolean worldDone() {
        return age > FLASH && strike.worldDone();
    }

    @Override
    protected double reach() {
        // The larger of 1.25 times the scorch radius and the wave's reach: a scorch radius of 40
        // gives 50, so a wave reach of 60 wins.
        return Math.max(plan.params.scorchRadius() * 1.25, plan.waveReach());
    }
}
