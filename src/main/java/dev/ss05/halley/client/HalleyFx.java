/*
 * Runs the comet effects on this client: each start() adds an instance to a static list with the
 * current game time and speed, and tickAll drops those whose strike clock has passed the plan's
 * impact plus AFTER. The static helpers form the shared timing kit for MoonFx and ProximaFx:
 * gameTime caches the last world time, clock scales elapsed ticks by speed, and film and weight
 * turn a strike clock into a film time and a blend weight. A strike's film is decided once when it
 * starts, and both film helpers also check that cinematics auto-play and that no convergence is
 * showing.
 */
package dev.ss05.halley.client;

import cyou.rimuru.rimulib.client.cinematic.CutsceneDirector;

import dev.ss05.halley.HalleyPlan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * The comets running on this client, each following the plan the server's strike follows. The
 * static helpers are shared with the moon's and Proxima's effects: every strike clock counts
 * client game ticks from the payload's arrival, times the payload's speed.
 */
public final class HalleyFx {
    /** Strike ticks the film weight takes to ease in at the start and out past the film's end. */
    public static final double FILM_IN = 10, FILM_OUT = 20;
    /** How long the effect outlives the end of the plough, for the dust and glow to settle. */
    private static final int AFTER = 200;

    /**
     * Shared with the renderers through active(); tickAll and clearAll are the only members here
     * that remove entries.
     */
    private static final List<HalleyFx> ACTIVE = new ArrayList<>();
    /** The last game time seen, so clocks hold still rather than jump while there is no world. */
    private static long lastTime;

    public final int casterId;
    public final HalleyPlan plan;
    private final float speed;
    private final long start;
    private final boolean filmed;

    private HalleyFx(int casterId, HalleyPlan plan, float speed) {
        this.casterId = casterId;
        this.plan = plan;
        this.speed = speed;
        // The start is taken from the client's game time on arrival, so the strike clock begins at
        // zero when the payload is handled.
        this.start = gameTime();
        // Decided once here, so a convergence that starts later does not take away a film already
        // running, though filmsAllowed can still hide it.
        this.filmed = filmed(casterId);
    }

    public static HalleyFx start(int casterId, HalleyPlan plan, float speed) {
        HalleyFx fx = new HalleyFx(casterId, plan, speed);
        ACTIVE.add(fx);
        return fx;
    }

    public static List<HalleyFx> active() { return ACTIVE; }

    public static void clearAll() { ACTIVE.clear(); }

    /** Each client tick: drops the comets whose plan is over. */
    public static void tickAll() {
        // Uses partial 0 so removal depends only on whole ticks, not on the frame.
        ACTIVE.removeIf(fx -> fx.time(0) > fx.plan.impact + AFTER);
    }

    /** The strike clock in ticks. */
    public double time(float partial) {
        return clock(start, speed, 0, partial);
    }

    /** The film covers the fall and the plough, up to the crater. */
    public float filmTime(float partial) {
        return film(filmed, time(partial), plan.impact);
    }

    public float filmWeight() {
        return weight(filmed, time(framePartial()), plan.impact);
    }

    // ---- shared by the strike effects ----

    /** The client world's game time, or the last one seen. */
    public static long gameTime() {
        class_310 mc = class_310.method_1551();
        // Only updates the cache while a world exists, so without one every clock stays frozen at
        // the last tick seen.
        if (mc != null && mc.field_1687 != null) lastTime = mc.field_1687.method_75260();
        return lastTime;
    }

    /** This frame's partial tick. */
    public static float framePartial() {
        return class_310.method_1551().method_61966().method_60637(true);
    }

    /** A strike clock started at game time {@code start} from {@code from}, never below from. */
    public static double clock(long start, float speed, double from, float partial) {
        // With start 100, game time 110, partial 0.5 and speed 2 this returns from + 21; if game
        // time is behind start, the max keeps the result at from.
        return from + Math.max(0, (gameTime() - start + partial) * speed);
    }

    /** Whether the entity id is the player's own. */
    public static boolean mine(int casterId) {
        class_310 mc = class_310.method_1551();
        return mc != null && mc.field_1724 != null && mc.field_1724.method_5628() == casterId;
    }

    /**
     * Whether a strike starting now has a film: the player's own, unless it is one of a
     * convergence's weapons (the convergence's film shows those).
     */
    public static boolean filmed(int casterId) {
        // Checked at strike start, so a strike fired while a convergence is showing never gets its
        // own film.
        return mine(casterId) && !ConvergenceView.any();
    }

    /**
     * Whether a film of the player's own strike may show now: only while cinematics auto-play, and
     * not while a convergence is up (its own film shows the strikes then).
     */
    private static boolean filmsAllowed() {
        return CutsceneDirector.automatic() && !ConvergenceView.any();
    }

    /** Film time for a film running from 0 to {@code end}: the strike clock, NaN without a film. */
    public static float film(boolean filmed, double t, double end) {
        // NaN marks "no film" to callers; the film time stays valid for FILM_OUT ticks past end,
        // so the ease-out in weight has time to run.
        return filmed && t <= end + FILM_OUT && filmsAllowed() ? (float) t : Float.NaN;
    }

    /** Film weight for a film running from 0 to {@code end}, eased in and out. */
    public static float weight(boolean filmed, double t, double end) {
        if (!filmed || !filmsAllowed()) return 0f;
        // The ease-in and ease-out multiply: at t = 5 the first factor is smooth(0.5) = 0.5, and
        // at t = end + 10 the second is 1 − 0.5 = 0.5.
        return smooth(t / FILM_IN) * (1f - smooth((t - end) / FILM_OUT));
    }

    private static float smooth(double x) {
        float k = (float) class_3532.method_15350(x, 0, 1);
        // The input is clamped to 0..1 and passed through the smoothstep curve 3k² − 2k³, so the
        // slope is zero at both ends.
        return k * k * (3 - 2 * k);
    }
}
