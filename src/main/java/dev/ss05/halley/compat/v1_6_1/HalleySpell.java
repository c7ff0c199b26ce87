/*
 * Runs one Halley cast through the Spell tick loop. Each onTick renews the caster's ward every 20
 * ticks, from 20 ticks before FALL to 20 after the impact. At FALL it starts a single combined
 * excavation and then ticks it each step, and at plan.impact it hurts the living within blast of
 * the aim. The excavation takes depth for its floor and scorched for its new top, both worked out
 * from the plan. The spell ends once the impact is past and the dig is done, or LINGER_AFTER steps
 * after the impact, and onEnd hands an unfinished dig to linger.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.HalleyConfig;
import dev.ss05.halley.HalleyParams;
import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.HalleyInfo;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.jspecify.annotations.Nullable;

/**
 * Halley on the server: the comet falls for 300 steps; from touchdown its trench (touchdown to aim)
 * and the crater round the aim are cut as one, while it ploughs on and hits the living round the
 * crater at impact.
 */
final class HalleySpell extends Spell {
    /** Steps the crater work may go on after the impact before it is handed on to linger. */
    private static final int LINGER_AFTER = 200;

    private final HalleyPlan plan;
    private final CastTuning cast;
    /**
     * The caster's block at cast time, passed to the excavation as the spared position.
     */
    private final class_2338 spared;
    /** How far from the aim the impact hurts. */
    private final double blast;
    /**
     * Null until FALL. From then on it is the one excavation this spell ticks, and if it is
     * unfinished at the end it lingers.
     */
    private @Nullable Excavation dig;

    HalleySpell(class_3222 caster, class_243 target, long seed, HalleyParams params, CastTuning cast) {
        super(TssLink.HALLEY, caster, target, seed, cast);
        this.plan = new HalleyPlan(origin, target, caster.method_36454(), seed, params);
        this.cast = cast;
        this.spared = caster.method_24515();
        this.blast = params.craterRadius() * 1.6;
    }

    @Override
    protected void onTick(int now) {
        // A ward is renewed every 20 ticks, within its 40-tick life, so the caster stays covered
        // from before the fall until after the impact.
        if (caster != null && now >= HalleyPlan.FALL - 20 && now <= plan.impact + 20 && now % 20 == 0) StarBridge.ward(caster);
        if (now == HalleyPlan.FALL) dig();
        if (dig != null && !dig.done()) dig.tick();
        if (now == plan.impact) blow();
    }

    /** The trench and the crater as one cut, round the middle of touchdown and aim. */
    private void dig() {
        class_243 t = plan.target;
        class_243 d = plan.touchdown;
        double length = Math.hypot(t.field_1352 - d.field_1352, t.field_1350 - d.field_1350);
        class_243 middle = new class_243((t.field_1352 + d.field_1352) / 2, t.field_1351, (t.field_1350 + d.field_1350) / 2);
        // The cut is a circle centred midway between touchdown and aim. Its radius is half the
        // trench length plus the crater radius plus 2, so it reaches the trench's far end and the
        // crater's rim. For example, a touchdown 40 blocks from the aim with crater radius 10
        // gives a radius of 32.
        dig = StarBridge.excavate(level, middle, length / 2 + plan.params.craterRadius() + 2,
                (x, z) -> Excavation.floorAt(level, x, z, depth(x + 0.5, z + 0.5)), (x, y, z, old) -> scorched(x, y, z),
                spared, HalleyInfo.title() + " crater", HalleyConfig.chunksPerTick(), null);
    }

    /**
     * Blocks cut at a spot: a bowl of 0.45 radius deep round the aim, and a trench from touchdown
     * that widens (0.2 to 0.5 radius each side) and deepens (1 block to 1 + 0.2 radius) toward it.
     */
    private double depth(double px, double pz) {
        double r = plan.params.craterRadius();
        class_243 t = plan.target;
        class_243 d = plan.touchdown;
        double k = Math.hypot(px - t.field_1352, pz - t.field_1350) / r;
        // k is the distance from the aim in crater radii. With r 10 the bowl is 4.5 deep at the
        // aim, 3.375 at k 0.5, and 0 from k 1 outward.
        double crater = k < 1 ? r * 0.45 * (1 - k * k) : 0;
        double ax = t.field_1352 - d.field_1352;
        double az = t.field_1350 - d.field_1350;
        double length2 = ax * ax + az * az;
        double trench = 0;
        // Skipped when touchdown and aim are within one block of each other, where the projection
        // would divide by a near-zero length.
        if (length2 > 1) {
            // u is the position along the line from touchdown (0) to aim (1), and side is the
            // distance across that line. With r 10 at u 1, the trench reaches 5 blocks to each
            // side and is 3 deep on its line, thinning to 0 at its edges.
            double u = ((px - d.field_1352) * ax + (pz - d.field_1350) * az) / length2;
            double side = Math.abs((px - d.field_1352) * az - (pz - d.field_1350) * ax) / Math.sqrt(length2);
            double half = r * (0.2 + 0.3 * u);
            if (u >= 0 && u <= 1 && side < half) trench = (1 + r * 0.2 * u) * (1 - (side / half) * (side / half));
        }
        // Where the bowl and the trench overlap, the deeper cut wins.
        return Math.max(crater, trench);
    }

    /** The new top: magma and blackstone in the crater's middle, coarse dirt mostly elsewhere. */
    private class_2680 scorched(int x, int y, int z) {
        // The hash's top 53 bits scaled by 2^-53 give h in [0, 1), fixed by seed and block, so the
        // same spot always gets the same block.
        double h = (ProximaPlan.bits(seed, x, y, z) >>> 11) * 0x1.0p-53;
        double k = Math.hypot(x + 0.5 - plan.target.field_1352, z + 0.5 - plan.target.field_1350) / plan.params.craterRadius();
        // Inside half the crater radius, 35 percent of blocks take the first choice and the rest
        // the second. Outside that, the split is 60, 30 and 10 percent.
        if (k < 0.5) return (h < 0.35 ? class_2246.field_10092 : class_2246.field_23869).method_9564();
        return (h < 0.6 ? class_2246.field_10253 : h < 0.9 ? class_2246.field_23869 : class_2246.field_10092).method_9564();
    }

    private void blow() {
        class_243 t = plan.target;
        // The box from around is searched first, and the horizontal distance then trims it to a
        // circle; height is limited only by the box.
        for (class_1309 living : level.method_18467(class_1309.class, around(blast))) {
            double d = Math.hypot(living.method_23317() - t.field_1352, living.method_23321() - t.field_1350);
            if (d > blast || !hurts(living, caster)) continue;
            // 100 at the aim, 20 at the edge, never above the cast's damage.
            StarBridge.hit(level, living, living == caster ? null : caster,
                    cast.cap((float) (20.0 + 80.0 * (1.0 - d / blast))));
        }
    }

    /** Not spectators or creative players; of the rest, what the caster's strike may hurt (the caster is warded). */
    static boolean hurts(class_1309 living, @Nullable class_3222 caster) {
        if (living instanceof class_1657 p && (p.method_7325() || p.method_68878())) return false;
        // With no caster, everything left is hurt. The caster is kept in, and hit skips them while
        // warded.
        return caster == null || living == caster || StarBridge.affects(living, caster);
    }

    private class_238 around(double reach) {
        // The box runs from 32 blocks below to 64 above the aim's height.
        return new class_238(target.field_1352 - reach, target.field_1351 - 32, target.field_1350 - reach,
                target.field_1352 + reach, target.field_1351 + 64, target.field_1350 + reach);
    }

    @Override
    protected boolean finished() {
        return worldDone() || age > plan.impact + LINGER_AFTER;
    }

    /** The living round the aim the impact may hurt, as the cast starts. */
    @Override
    protected int[] fxTargets() {
        return level.method_18467(class_1309.class, around(blast)).stream()
                .filter(living -> hurts(living, caster)).mapToInt(class_1297::method_5628).toArray();
    }

    @Override
    protected void onEnd() {
        if (dig != null && !dig.done()) dig.linger();
    }

    @Override
    protected boolean worldDone() {
        // A null dig counts as done.
        return age > plan.impact && (dig == null || dig.done());
    }

    @Override
    protected double reach() {
        // Touchdown to aim plus the blast, which covers the trench and the ring the impact hurts.
        return plan.touchdown.method_1022(plan.target) + blast;
    }
}
