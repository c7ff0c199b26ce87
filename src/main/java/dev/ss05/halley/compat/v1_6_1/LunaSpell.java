/*
 * Runs one Luna cast through the Spell tick loop, with planClock mapping run ticks to plan time.
 * The constructor fixes contact and rest from the plan and makes a MoonBuild that holds the crater
 * floor and the regolith top. From contact on, each tick crushes the living inside the moon at its
 * current centre and ticks the build at most once per game tick, and the moon's blocks are laid
 * once, at rest. The caster's ward is renewed every 20 ticks from 40 before contact. onEnd hands
 * over whatever of the build remains.
 */
package dev.ss05.halley.compat.v1_6_1;

import dev.ss05.halley.CastTuning;
import dev.ss05.halley.MoonConfig;
import dev.ss05.halley.MoonParams;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.world.Excavation;
import dev.ss05.halley.world.MoonBuild;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Luna on the server: the moon falls on the caster's aim. From contact the crater round the mark is
 * cut (MoonBuild) and whatever the moon lands or rolls on is hurt; once it lies at rest the moon is
 * laid there. Epic mode stretches the clock, not the plan.
 */
final class LunaSpell extends Spell {
    /** Steps the spell may stay after contact while the loaded land is built; the rest lingers in MoonBuild. */
    private static final int LINGER_AFTER = 1200;

    private final MoonPlan plan;
    private final CastTuning cast;
    private final boolean epic;
    /** The plan steps of contact and of the moon at rest. */
    private final int contact;
    private final int rest;
    /** Everything already crushed, so each is hit once. */
    private final Set<UUID> crushed = new HashSet<>();
    private final MoonBuild build;
    /**
     * The game tick the build last ran, so it runs at most once a tick (it has a time budget), on
     * the ticks where a plan step is due.
     */
    private long built = Long.MIN_VALUE;

    LunaSpell(class_3222 caster, class_243 target, long seed, CastTuning cast, boolean epic) {
        super(TssLink.MOON, caster, target, seed, cast);
        this.cast = cast;
        this.epic = epic;
        // Made from what the client gets too (groundY from the aim's height), so both plan the same moon.
        MoonParams params = MoonParams.of(MoonConfig.tuning(), class_3532.method_15357(target.field_1351),
                target.method_1020(origin), cast.power());
        this.plan = new MoonPlan(origin, target, caster.method_36454(), seed, params);
        // In either mode this comes to floor(contactClock(false)): in epic mode planClock scales
        // contactClock(true) back by contactClock(false) / contactClock(true).
        this.contact = (int) Math.floor(planClock(MoonPlan.contactClock(epic)));
        this.rest = contact + MoonPlan.ROLL;
        this.build = new MoonBuild(level, plan, params.craterRadius(), this::floor,
                (x, y, z, old) -> regolith(x, y, z), caster.method_24515());
    }

    /** With epic, contact comes at MoonPlan.contactClock(true) run ticks instead of plan time 340. */
    @Override
    protected double planClock(double clock) {
        return epic ? clock * MoonPlan.contactClock(false) / MoonPlan.contactClock(true) : clock;
    }

    @Override
    protected void onTick(int now) {
        if (caster != null && now >= contact - 40 && now % 20 == 0) StarBridge.ward(caster);
        // plan.centre is asked for every step from contact to rest, both included.
        if (now >= contact && now <= rest) crush(plan.centre(now));
        // The blocks of the moon come when it lies still, where the clients' moon stops.
        if (now == rest) build.moon();
        // built holds the last game tick, so two plan steps that fall in one game tick still run
        // the build only once.
        if (now >= contact && level.method_75260() != built) {
            built = level.method_75260();
            build.tick();
        }
    }

    /** A bowl 0.3 crater radius deep at the mark, following the ground. */
    private int floor(int x, int z) {
        double r = plan.params.craterRadius();
        double k = Math.hypot(x + 0.5 - plan.target.field_1352, z + 0.5 - plan.target.field_1350) / r;
        // For example, with radius 10 the bowl is 3 deep at the mark, 2.25 at half a radius, and 0
        // from one radius out.
        return Excavation.floorAt(level, x, z, k < 1 ? r * 0.3 * (1 - k * k) : 0);
    }

    /** Grey, loose ground: gravel mostly, some coarse dirt and basalt. */
    private class_2680 regolith(int x, int y, int z) {
        double h = plan.hash(x - 31, y + 17, z + 53);
        return (h < 0.55 ? class_2246.field_10255 : h < 0.8 ? class_2246.field_10253 : class_2246.field_22091).method_9564();
    }

    /** Hurts the living inside the moon where it is now (landing, then rolling to rest) with the cast's full damage. */
    private void crush(class_243 c) {
        double r = plan.params.moonRadius();
        class_238 box = new class_238(c.field_1352 - r, c.field_1351 - r - 2, c.field_1350 - r,
                c.field_1352 + r, c.field_1351 + r, c.field_1350 + r);
        for (class_1309 living : level.method_18467(class_1309.class, box)) {
            // The box reaches 2 below the sphere, and the distance test allows one block past the
            // radius. crushed.add fails for anything already hit, so each is struck once over the
            // whole landing and roll.
            if (living.method_73189().method_1022(c) > r + 1 || !HalleySpell.hurts(living, caster)
                    || !crushed.add(living.method_5667())) continue;
            StarBridge.hit(level, living, living == caster ? null : caster, cast.damage());
        }
    }

    @Override
    protected boolean finished() {
        return worldDone() || age > contact + LINGER_AFTER;
    }

    @Override
    protected int[] fxTargets() {
        // No effect targets are reported.
        return new int[0];
    }

    @Override
    protected void onEnd() {
        // Calls for the moon if contact never came, and hands the unfinished build on.
        build.end();
    }

    @Override
    protected boolean worldDone() {
        return age > rest && build.loadedDone();
    }

    @Override
    protected double reach() {
        double off = Math.hypot(plan.restCentre.field_1352 - plan.target.field_1352,
                plan.restCentre.field_1350 - plan.target.field_1350);
        // The larger of the crater radius and the moon's reach at rest, measured from the aim.
        return Math.max(plan.params.craterRadius(), off + plan.params.moonRadius());
    }
}
