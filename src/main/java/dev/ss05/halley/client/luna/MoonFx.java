/*
 * Tracks the moonfalls started on this client in a static list and gives each one a run clock and
 * a plan clock. The run clock counts game ticks since arrival times the payload speed; the plan
 * clock multiplies it by stretch, which slows the plan only for the player's own epic cast.
 * tickAll starts the music once per moonfall from the run clock and drops moonfalls once their
 * plan clock passes END. A generation counter, bumped by clearAll, lets music started before a
 * clear see that it should stop.
 */
package dev.ss05.halley.client.luna;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.StrikeMusic;
import dev.ss05.halley.client.render.FilmEye;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

/**
 * The moonfalls running on this client. The plan's timeline is fixed (contact at plan time 340);
 * in epic mode the player's own cast stretches the clock instead, as the server's Luna spell does.
 */
public final class MoonFx {
    /** The strike a sound keeps in step with. */
    public interface Host {
        float speed();
    }

    /** The music starts at the alarm, this run clock: the contact comes 16.0 s (epic 20.0 s) in. */
    private static final int MUSIC_FROM = 20;
    /** The plan tick the effect ends: 200 past the contact, while the dust settles over the resting moon. */
    public static final int END = MoonPlan.CONTACT + 200;

    /**
     * Shared with the renderers through active(); only tickAll and clearAll remove entries.
     */
    private static final List<MoonFx> ACTIVE = new ArrayList<>();
    /** Bumped by clearAll, so music started before it stops. */
    private static int generation;

    public final int casterId;
    public final MoonPlan plan;
    private final float speed;
    /** Plan ticks per run tick: below 1 for the player's own epic cast. */
    private final double stretch;
    private final boolean filmed;
    private final long start;
    private boolean music;

    private MoonFx(int casterId, MoonPlan plan, float speed) {
        this.casterId = casterId;
        this.plan = plan;
        this.speed = speed;
        this.start = HalleyFx.gameTime();
        this.filmed = HalleyFx.filmed(casterId);
        // Only the player's own epic choice is known here; the server stretches by the caster's.
        this.stretch = HalleyFx.mine(casterId) && HalleyClientConfig.epic()
                ? MoonPlan.CONTACT / (double) MoonPlan.contactClock(true) : 1.0;
    }

    public static MoonFx start(int casterId, MoonPlan plan, float speed) {
        MoonFx fx = new MoonFx(casterId, plan, speed);
        ACTIVE.add(fx);
        return fx;
    }

    public static List<MoonFx> active() { return ACTIVE; }

    public static void clearAll() {
        ACTIVE.clear();
        generation++;
    }

    /** Each client tick: starts the music at the alarm and drops the moonfalls that are over. */
    public static void tickAll() {
        for (MoonFx fx : ACTIVE) {
            double run = fx.runClock(0);
            // Started only before the contact, so a late arrival doesn't play a track far behind.
            if (!fx.music && run >= MUSIC_FROM && fx.time(0) < MoonPlan.CONTACT) {
                fx.music = true;
                // Copied into a local so the stop check compares against the generation at start;
                // after a clearAll they differ and the track stops.
                int gen = generation;
                // The track is chosen by stretch, and the run clock and speed are passed as
                // suppliers so the music follows the strike as it runs.
                StrikeMusic.play(fx.stretch < 1 ? "luna_music_epic" : "luna_music", () -> fx.speed, MUSIC_FROM,
                        () -> fx.runClock(HalleyFx.framePartial()), () -> gen != generation);
            }
        }
        // Removal follows the stretched plan clock, so an epic moonfall stays in the list longer
        // in run ticks.
        ACTIVE.removeIf(fx -> fx.time(0) > END);
    }

    /** Where the view is this frame (the split screen's next eye while it moves it). */
    public static class_243 camera() {
        return FilmEye.eye();
    }

    /** The run clock: client ticks since the cast times the speed, not stretched. */
    private double runClock(float partial) {
        return HalleyFx.clock(start, speed, 0, partial);
    }

    /** The plan's clock, stretched for the player's own epic cast like the server's planClock. */
    public double time(float partial) {
        // With stretch 1 the two clocks are the same.
        return runClock(partial) * stretch;
    }

    /** The film covers the fall, up to the contact. */
    public float filmTime(float partial) {
        return HalleyFx.film(filmed, time(partial), MoonPlan.CONTACT);
    }

    public float filmWeight() {
        return HalleyFx.weight(filmed, time(HalleyFx.framePartial()), MoonPlan.CONTACT);
    }
}
