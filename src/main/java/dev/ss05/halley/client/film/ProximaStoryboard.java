/*
 * Holds the ascent's timing and a climb curve, so every scene that shows Proxima's rise reads the
 * same altitude for the same film time.
 */
package dev.ss05.halley.client.film;

import dev.ss05.halley.client.proxima.ProximaCosmos;

/** Proxima's film, as numbers the pictures and captions share. */
public final class ProximaStoryboard {
    /** The ascent runs over film time 32 to 59, where the orbit scenes take over. */
    private static final float RISE_FROM = 32f;
    private static final float RISE_TO = 59f;
    /** Where the orbit scenes start, in metres (an Earth radius is 6,371 km). */
    private static final double ORBIT = ProximaCosmos.altitude(0) * 6.371E6;
    /** How sharply the climb steepens; 12 puts it at 373 m a quarter of the way and 7.9 km halfway. */
    private static final double STEEP = 12.0;
    /** Eye height above the ground when the ascent begins. */
    private static final double EYE = 2.0;

    private ProximaStoryboard() {}

    /**
     * The ascent's altitude in metres at a film time: an exponential climb from eye height at 32
     * that meets the orbit scenes' altitude at 59, so the readout never jumps.
     */
    public static double riseHeight(float timeline) {
        // Film times before 32 clamp to u = 0 and those past 59 to u = 1, so the height stays at
        // EYE before and at ORBIT after.
        double u = Math.clamp((timeline - RISE_FROM) / (RISE_TO - RISE_FROM), 0.0, 1.0);
        // The expm1 ratio is 0 at u = 0 and 1 at u = 1, so the climb starts exactly at EYE and
        // ends exactly at ORBIT.
        return EYE + (ORBIT - EYE) * Math.expm1(STEEP * u) / Math.expm1(STEEP);
    }
}
