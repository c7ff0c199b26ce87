/*
 * Tracks Proxima strikes and caster-less solar flares on a shared strike clock, and the
 * geomagnetic storm they leave. Each instance fixes at construction its clock origin, whether it
 * has a film, where the film ends and when it is over; for a CME both ends follow the time the
 * shock wave reaches its full extent. tickZones starts the music once, starts or extends the
 * static storm at the flash and removes finished strikes. The storm is held in static fields, so
 * auroras() and compassSpin read it without any active strike, until it expires, the world changes
 * or clearAll runs.
 */
package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.StrikeMusic;
import dev.ss05.halley.client.luna.MoonFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * The Proxima strikes and solar flares running on this client, on the strike's own timeline (the
 * film's ticks: the flash at 350, the CME's impact at 510), and the geomagnetic storm the flare
 * leaves behind: auroras and spinning compasses for a while after the flash.
 */
public final class ProximaFx implements MoonFx.Host {
    /**
     * A solar flare (no caster) starts here, twenty ticks before the flash; the server's
     * caster-less Spell starts its clock at the same tick.
     */
    public static final int FLARE_START = 330;
    public static final int FLASH = 350;
    /** The music starts as the gate opens: the CME hits 22.5 s into it. */
    private static final int MUSIC_FROM = 60;
    /** Storm lengths in game ticks, from the flash: a CME's storm is the long one. */
    private static final int STORM = 1200, CME_STORM = 3600;

    /**
     * Shared through active(); tickZones and clearAll are the only members here that remove
     * entries.
     */
    private static final List<ProximaFx> ACTIVE = new ArrayList<>();
    /** Bumped by clearAll, so music started before it stops. */
    private static int generation;

    /** The storm: the game tick it runs until and the world it is in. */
    private static long stormUntil;
    /**
     * Compared by identity in auroras(), so a storm does not carry into a different world.
     */
    private static class_638 stormWorld;

    public final int casterId;
    public final ProximaPlan plan;
    private final float speed;
    /** Strike ticks where the film and the effect end. */
    public final double filmEnd, end;
    private final boolean filmed;
    private final long start;
    private final double from;
    private boolean music, stormed;

    private ProximaFx(int casterId, ProximaPlan plan, float speed) {
        this.casterId = casterId;
        this.plan = plan;
        this.speed = speed;
        this.start = HalleyFx.gameTime();
        boolean natural = plan.params.natural();
        // A flare's clock begins at FLARE_START, so it reaches the flash after 20 strike ticks.
        this.from = natural ? FLARE_START : 0;
        // A flare's caster id is only a player it fell near: it has no film.
        this.filmed = !natural && HalleyFx.filmed(casterId);
        // A CME's end follows the wave; otherwise the flash stands in for it.
        double wave = plan.params.cme() ? waveDone(plan) : FLASH;
        // The film's captions follow the shock front for a while past the impact.
        this.filmEnd = plan.params.cme() ? class_3532.method_15350(wave, 560, 720) : 400;
        this.end = Math.max(filmEnd + HalleyFx.FILM_OUT, wave + 60);
    }

    /** Plan ticks when the CME's wave reaches its full extent, capped. */
    private static double waveDone(ProximaPlan plan) {
        double t = ProximaPlan.IMPACT;
        while (t < ProximaPlan.IMPACT + 1200 && plan.waveRadius(t) < plan.waveReach()) t += 5;
        return t;
    }

    public static ProximaFx start(int casterId, ProximaPlan plan, float speed) {
        ProximaFx fx = new ProximaFx(casterId, plan, speed);
        ACTIVE.add(fx);
        return fx;
    }

    public static List<ProximaFx> active() { return ACTIVE; }

    public static void clearAll() {
        ACTIVE.clear();
        generation++;
        // Resets the storm too, so auroras and compasses stop at once.
        stormUntil = 0;
        stormWorld = null;
    }

    /** Each client tick: music at the gate, the storm from the flash, and drops what is over. */
    public static void tickZones() {
        for (ProximaFx fx : ACTIVE) {
            double t = fx.time(0);
            // A flare starts past MUSIC_FROM, so it never plays the strike's track.
            if (!fx.music && fx.from < MUSIC_FROM && t >= MUSIC_FROM && t < ProximaPlan.IMPACT) {
                fx.music = true;
                int gen = generation;
                StrikeMusic.play("proxima_music", fx, MUSIC_FROM,
                        () -> fx.time(HalleyFx.framePartial()), () -> gen != generation);
            }
            if (!fx.stormed && t >= FLASH) {
                fx.stormed = true;
                // A second flash can only lengthen a running storm, never shorten it.
                stormUntil = Math.max(stormUntil, HalleyFx.gameTime() + (fx.plan.params.cme() ? CME_STORM : STORM));
                // The storm is tied to the world current at the flash.
                stormWorld = class_310.method_1551().field_1687;
            }
        }
        // Removal uses end, which covers both the film's ease-out and 60 ticks past the wave.
        ACTIVE.removeIf(fx -> fx.time(0) > fx.end);
    }

    /** Whether a storm is on in this world, and with it the auroras. */
    public static boolean auroras() {
        class_310 mc = class_310.method_1551();
        // Without a world, in another world or once stormUntil has passed, this is false.
        return mc.field_1687 != null && mc.field_1687 == stormWorld && HalleyFx.gameTime() < stormUntil;
    }

    /**
     * The compass needle while the storm lasts: a turn fraction that spins at a rate and way set
     * by the compass's seed, with a wobble; -1 without a storm, which leaves the needle alone.
     */
    public static float compassSpin(int seed) {
        if (!auroras()) return -1f;
        // s is game time in seconds, with the partial tick for smooth motion within a frame.
        double s = (HalleyFx.gameTime() + HalleyFx.framePartial()) / 20.0;
        // The multiply wraps in int and spreads the seed's bits, so nearby seeds get unrelated
        // rates, directions and offsets.
        int h = seed * 0x9E3779B1;
        // The rate is between 0.3 and 1.2 turns per second, taken from bits 8 to 15.
        double rate = 0.3 + 0.9 * ((h >>> 8) & 0xFF) / 255.0;
        double way = (h & 1) == 0 ? 1 : -1;
        // A start offset from bits 16 to 23 plus a small sine wobble; the unsigned shift keeps the
        // top-byte phase non-negative.
        double turn = way * s * rate + ((h >>> 16) & 0xFF) / 255.0 + 0.06 * Math.sin(s * 2.7 + (h >>> 24));
        // Keeps only the fraction, so the needle always gets a turn in 0 up to but not including
        // 1.
        return (float) (turn - Math.floor(turn));
    }

    /** The strike clock; a flare's starts at {@link #FLARE_START}. */
    public double time(float partial) {
        // from is added after the speed scaling, so a flare starts at FLARE_START whatever its
        // speed.
        return HalleyFx.clock(start, speed, from, partial);
    }

    /** The film runs from the uplink through the flash and, with a CME, the shock front. */
    public float filmTime(float partial) {
        return HalleyFx.film(filmed, time(partial), filmEnd);
    }

    public float filmWeight() {
        return HalleyFx.weight(filmed, time(HalleyFx.framePartial()), filmEnd);
    }

    @Override
    public float speed() {
        return speed;
    }
}
