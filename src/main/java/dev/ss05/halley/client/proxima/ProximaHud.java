package dev.ss05.halley.client.proxima;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.film.ProximaStoryboard;

import java.util.Locale;

import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.jspecify.annotations.Nullable;

/**
 * The framing of the film: flashes, black bars, viewfinder marks, and the captions that say where
 * and when a viewer is. Pure 2D.
 */
public final class ProximaHud {
    private ProximaHud() {}

    /** Alert red, and a pale tint. */
    public static final int CRIMSON = 0xFF5A78;
    public static final int PALE = 0xFFD8E0;

    private static final double MILE = 1609.344;
    private static final double FOOT = 0.3048;

    /**
     * Smoothstep on a clamped input: smooth(0.5) = 0.5, and it is 0 below 0 and 1 above 1.
     */
    private static float smooth(float x) { x = class_3532.method_15363(x, 0, 1); return x * x * (3 - 2 * x); }

    /** Draws the film's white flashes, the letterbox bars and the viewfinder marks. */
    public static void film(class_332 g, ProximaFx fx, float partial, int width, int height) {
        float timeline = fx.filmTime(partial);
        if (Float.isNaN(timeline)) return;
        // Weight 0.5 gives 0.5; weight 0.8125 or more gives 1. Below about 0.194 it stays under
        // the 0.01 cutoff.
        float inFilm = class_3532.method_15363(fx.filmWeight() * 1.6f - 0.3f, 0, 1);
        if (inFilm <= 0.01f) return;
        int a = (int) (inFilm * 255);
        int tint = a << 24 | CRIMSON;

        // White flashes: the lens event, then arrival.
        float punch = smooth((timeline - 53) / 5f) * (1 - smooth((timeline - 60) / 8f));
        // Ramps up over 53–58 and fades over 60–68.
        if (punch > 0.01f) g.method_25294(0, 0, width, height, (int) (punch * inFilm * 255) << 24 | 0xFFFFFF);
        // Ramps up over 118–123 and fades over 125–132, peaking at 85% opacity.
        float dawn = smooth((timeline - 118) / 5f) * (1 - smooth((timeline - 125) / 7f));
        if (dawn > 0.01f) g.method_25294(0, 0, width, height, (int) (dawn * 0.85f * inFilm * 255) << 24 | 0xF2F4FF);

        // Cinemascope bars, eased in over the first seconds.
        int bar = (int) (height * 0.055f * class_3532.method_15363(timeline / 12, 0, 1) * inFilm);
        // At full weight a 480-pixel screen gets 26-pixel bars.
        if (bar > 0) {
            g.method_25294(0, 0, width, bar, (int) (a * 0.92f) << 24);
            g.method_25294(0, height - bar, width, height, (int) (a * 0.92f) << 24);
        }

        // Viewfinder marks, sitting just inside the bars
        int margin = 12 + bar, len = 22;
        // Each corner passes the signs that point its arms inward.
        corner(g, 12, margin, len, 1, 1, tint);
        corner(g, width - 12, margin, len, -1, 1, tint);
        corner(g, 12, height - margin, len, 1, -1, tint);
        corner(g, width - 12, height - margin, len, -1, -1, tint);
    }

    /**
     * The film's caption, as data: one line naming where, one saying what, both derived from
     * {@code filmTime}. Null when no film is showing or the caption drops out.
     */
    public static @Nullable Caption caption(ProximaFx fx, float partial) {
        float timeline = fx.filmTime(partial);
        if (Float.isNaN(timeline)) return null;
        float inFilm = class_3532.method_15363(fx.filmWeight() * 1.6f - 0.3f, 0, 1);
        if (inFilm <= 0.01f) return null;

        ProximaPlan plan = fx.plan;
        boolean imperial = HalleyClientConfig.imperial();
        String caption, detail;
        // Bands are checked in rising order, so each band's lower bound is the previous upper one.
        if (timeline < 32) {
            caption = "UPLINK";
            detail = "STELLAR REMOTE \u00b7 SA-04";
        } else if (timeline < 100) {
            // The ascent: live altitude readout.
            caption = "ASCENDING";
            if (timeline < 59) detail = "ALTITUDE  " + small(ProximaStoryboard.riseHeight(timeline), imperial);
            else {
                // Limb fraction 0..1 over timeline 59–100; altitude is scaled by 6.371E6 into
                // metres for large().
                double limb = class_3532.method_15350((timeline - 59) / 41.0, 0, 1);
                detail = "ALTITUDE  " + large(ProximaCosmos.altitude(limb) * 6.371E6, imperial, 0);
            }
        } else if (timeline < 124) {
            // The crossing: remaining distance, eased toward the destination.
            caption = "INTERSTELLAR TRANSIT";
            double k = class_3532.method_15350((timeline - 100) / 24.0, 0, 1);
            // Quadratic ease: halfway through, at 112, 4.24 × 0.75 = 3.18 LY remain.
            double ly = 4.24 * (1 - k * k);
            detail = String.format(Locale.ROOT, "PROXIMA CENTAURI  %.2f LY", ly);
        } else if (timeline < 172) {
            caption = "PROXIMA CENTAURI";
            detail = "4.24 LIGHT YEARS";
        } else if (timeline < 216) {
            caption = "DYSON SPHERE";
            detail = "APERTURE OPENING";
        } else if (timeline < 310) {
            caption = "LENS ARRAY";
            if (timeline < 230) detail = "ASSEMBLING";
            else if (timeline < 290) {
                // At 260 this is 0.5, shown as " 50%".
                double k = (timeline - 230) / 60.0;
                detail = String.format(Locale.ROOT, "ABSORBING  %3d%%", Math.round(k * 100));
            } else {
                detail = "CLASS " + ProximaParams.flareClass(plan.params.power()) + "  FIRED";
            }
        } else if (timeline < ProximaFx.FLASH) {
            caption = "EARTH";
            detail = timeline < 325 ? "BEAM INBOUND" : "GATE OPEN";
        } else if (timeline < 386) {
            caption = "FLARE DETECTED";
            detail = "CLASS " + ProximaParams.flareClass(plan.params.power());
        } else if (timeline < 498) {
            caption = "SOLAR FLARE INBOUND";
            detail = "FRONT  " + large(plan.frontDistance(timeline), imperial, 2);
        } else if (timeline < ProximaPlan.IMPACT) {
            // Blanked line.
            caption = "\u00b7 \u00b7 \u00b7";
            detail = "";
        } else if (timeline < 542) {
            caption = "IMPACT";
            detail = "GROUND ZERO";
        } else {
            caption = "SHOCK FRONT";
            detail = small(plan.waveRadius(timeline), imperial);
        }

        // The instrument falters: caption and detail garble, and at times drop out.
        float fault = timeline >= 386 && timeline < 540
                ? 0.3f + 0.3f * class_3532.method_15374(timeline * 0.7f)
                : 0f;
        // Three slots per timeline unit, so a garble pattern holds for a third of a unit.
        int slot = (int) (timeline * 3);
        // fault ranges 0 to 0.6, so the drop chance peaks at 0.21 per slot.
        if (fault > 0 && hash(slot, 7) < fault * 0.35f) return null; // caption drops out entirely
        // The detail is seeded at slot + 101 so it garbles differently from the caption.
        return new Caption(garble(caption, fault, slot), garble(detail, fault, slot + 101), inFilm);
    }

    public record Caption(String caption, String detail, float alpha) {}

    private static String small(double metres, boolean imperial) {
        // Locale.ROOT keeps comma grouping and dot decimals whatever the user's locale: 1000 m
        // shows as "3,281 ft".
        return imperial ? String.format(Locale.ROOT, "%,d ft", Math.round(metres / FOOT))
                        : String.format(Locale.ROOT, "%,d m", Math.round(metres));
    }

    private static String large(double metres, boolean imperial, int decimals) {
        // 12345 m with 0 decimals gives "12 km", or "8 mi" in imperial.
        return String.format(Locale.ROOT, "%,." + decimals + "f " + (imperial ? "mi" : "km"),
                metres / (imperial ? MILE : 1000.0));
    }

    /** Swaps some glyphs for static — same slots, same seed, so the
     *  garbling holds a beat and reads as interference, not noise. */
    private static String garble(String text, float amount, int slot) {
        if (amount <= 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Spaces are kept, so word shapes survive. A glyph is swapped with probability amount.
            if (c != ' ' && hash(slot, i) < amount) c = NOISE.charAt((int) (hash(slot, i + 31) * NOISE.length()));
            out.append(c);
        }
        return out.toString();
    }

    private static final String NOISE = "#%/0123456789@&*+=";

    /** Deterministic hash of two ints to [0, 1). */
    private static float hash(int a, int b) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 24 bits divided by 2^24 give [0, 1); 1 can never be reached.
        return (h >>> 40) / (float) (1 << 24);
    }

    private static void corner(class_332 g, int x, int y, int len, int dx, int dy, int color) {
        // One-pixel arms of len pixels from (x, y); dx and dy set the direction. min and max keep
        // each rectangle's corners ordered.
        g.method_25294(Math.min(x, x + dx * len), y, Math.max(x, x + dx * len), y + dy, color);
        g.method_25294(x, Math.min(y, y + dy * len), x + dx, Math.max(y, y + dy * len), color);
    }
}
