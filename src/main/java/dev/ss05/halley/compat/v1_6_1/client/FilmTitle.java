package dev.ss05.halley.compat.v1_6_1.client;

import cyou.rimuru.rimulib.client.text.TessType;

import dev.ss05.halley.ProximaParams;
import dev.ss05.halley.client.HalleyClientConfig;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.HalleyHud;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.proxima.ProximaHud;

import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Film title cards. Each card names the phenomenon on screen and carries its
 * colours: the word flies, rises, slides or tears in, holds, then leaves.
 *
 * <p>All letterforms are glyphs of {@link TessType.Face#DISPLAY}, drawn through
 * {@link TessType}.
 */
final class FilmTitle {

    /** Nominal cap height of the display face, in tessellator units. */
    private static final float CAP = 11.2f;

    // ---- timings, seconds of film-clock ------------------------------------

    static final float HALLEY_IN = 74f;
    static final float HALLEY_OUT = 104f;
    /**
     * The last letter (i = 5) starts leaving at HALLEY_OUT + 0.8 × 5 = 108 and needs 6 s more, so
     * HALLEY_END must stay at least 114 or that letter is cut off mid-fade.
     */
    static final float HALLEY_END = 114f;

    static final float LUNA_IN = 34f;
    static final float LUNA_OUT = 52f;
    /**
     * The inner letters start falling at LUNA_OUT + 1.2 = 53.2 and take 7 s, ending at 60.2, so
     * LUNA_END must stay at or above that.
     */
    static final float LUNA_END = 62f;

    // ---- palette — only ever colours of the thing named --------------------

    /** Halley ice. */
    private static final int ICE = 0x6FE8FF;
    private static final int PALE = 0xE2FBFF;

    /** Luna molten: hot and cool bands for the burning letters. */
    private static final int HOT_TOP = 0xFFF1C4;
    private static final int HOT_FOOT = 0xFF6A1E;
    private static final int COOL_TOP = 0xF4F0EA;
    private static final int COOL_FOOT = 0xB4ACA0;
    private static final int GOLD = 0xFFB347;

    private static final float PROXIMA_BASE = 0.72f;
    /** Flare stops for the Proxima letters. */
    private static final int FLARE_TOP = 0xFF4A6A;
    private static final int FLARE_FOOT = 0x8E0F2A;

    // ==== SHARED ================================================================

    /**
     * The telemetry caption: a label line plus a smaller mono detail line
     * under it. Nothing is drawn for a missing or faded-out caption.
     */
    static void caption(class_332 g, ProximaHud.@Nullable Caption c, int w, int h) {
        if (c == null || c.alpha() <= 0.01f) return;
        // This scale makes the caption's cap height 1.45% of the screen height. The detail line
        // sits 2.6% lower, at 80% of the size and alpha.
        float s = h * 0.0145f / CAP;
        float y = h * 0.895f;
        TessType.draw(g, TessType.Face.LABEL, c.caption(), w * 0.5f, y, 0.5f, s, 2.5f,
                TessType.Paint.flat(0xFFFF5A78), c.alpha(), 1f);
        TessType.draw(g, TessType.Face.MONO, c.detail(), w * 0.5f, y + h * 0.026f, 0.5f, s * 0.8f, 1f,
                TessType.Paint.flat(0xFFFFD8E0), c.alpha() * 0.8f, 1f);
    }

    private FilmTitle() {}

    // ==== halley: the writing written in ice ====================================

    /**
     * “HALLEY” follows the comet's projected position: the SA-01 code ticks in,
     * each letter streaks in from up-right and snaps into place with a flash,
     * then the letters dissolve upward one after another.
     */
    static void halley(class_332 g, HalleyFx fx, float pt,
            int w, int h, HalleyHud.Projector project) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        if (Float.isNaN(t) || t < HALLEY_IN || t > HALLEY_END || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        // s is chosen so that a DISPLAY glyph's cap height is 10% of the screen height.
        float cap = h * 0.10f;
        float s = cap / CAP;

        // The writing rides the comet.
        float[] scr = project.project(fx.plan.comet(t));
        // A null projection puts the word at the screen centre. Otherwise its centre is clamped to
        // the middle 36% of the width.
        float cx = scr != null ? class_3532.method_15363(scr[0], w * 0.32f, w * 0.68f) : w * 0.5f;
        // Below the comet, clamped to a band between 30% and 82% of the screen.
        float cy = class_3532.method_15363((scr != null ? scr[1] : h * 0.45f) + h * 0.12f + cap,
                h * 0.30f + cap, h * 0.82f);

        String n = "HALLEY";
        float track = 1.5f;
        float[] pen = new float[n.length()]; // each glyph's centre, relative to the word centre
        float total = layout(g, n, s, track, pen);

        Line line = new Line(g, "SA-01", s, cap, total, cx);
        // This fades in over 4 s from HALLEY_IN and out over 10 s from HALLEY_OUT, so it reaches
        // zero at 114, which is HALLEY_END.
        float chrom = a * clamp((t - HALLEY_IN) / 4f) * (1f - clamp((t - HALLEY_OUT) / 10f));

        // Backing veil and the telemetry line above the word.
        TessType.veil(g, cx, cy - cap * 0.5f, line.total * 0.80f, cap * 1.4f, 0.40f * chrom);
        TessType.draw(g, TessType.Face.LABEL, "1P/HALLEY  ·  PERIODIC COMET",
                cx, cy - cap - h * 0.035f, 0.5f, s * 0.30f, 2.5f, TessType.Paint.flat(0xFF000000 | PALE),
                0.85f * chrom, 1f);

        // Designation: ticks in with a flicker, then drops off.
        float out = clamp((t - HALLEY_OUT) / 6f);
        // During the first 4 s the code dims to 35% whenever the fractional part of t is below one
        // third. For example, it is dim for t in [74, 74.33), then full until 75.
        float dp = clamp((t - HALLEY_IN) / 3f)
                * ((t < HALLEY_IN + 4f && ((int) (t * 3f)) % 3 == 0) ? 0.35f : 1f);
        TessType.draw(g, TessType.Face.DISPLAY, "SA-01", line.codeLeft, cy - out * out * cap * 0.5f,
                0f, line.codeScale, 1f, TessType.Paint.flat(0xFF000000 | ICE),
                a * dp * (1f - out), 1.2f);
        // From here cx is the word's own centre; the veil, the telemetry line and the code above
        // were placed on the whole line's centre, so they must be drawn before this reassignment.
        cx = line.wordCentre;

        // Underline grows out from the line centre, brightest in the middle.
        float grow = clamp((t - HALLEY_IN - 4f) / 10f);
        // grow × (2 − grow) eases out, so half the time yields 75% of the width. The full
        // half-width of 0.56 × total makes the rule 12% wider than the line.
        float uw = line.total * 0.56f * grow * (2f - grow);
        TessType.rule(g, line.centre - uw, line.centre + uw, cy + h * 0.018f, Math.max(1f, h * 0.003f),
                (u, v) -> 0xFF000000 | mix(ICE, PALE, 1f - Math.abs(u - 0.5f) * 2f), chrom);

        // Letters streak in from up-right and snap into place, trailing echoes.
        float dx = 0.8f, dy = -0.6f; // up-right
        float spread = h * 0.55f;
        for (int i = 0; i < n.length(); i++) {
            // Letters start 1.3 s apart, so the last one (i = 5) starts at 80.5 and settles at
            // 86.5.
            float t0 = HALLEY_IN + 1.3f * i;
            if (t < t0) continue;
            float p = clamp((t - t0) / 6f);
            float snap = 1f - (1f - p) * (1f - p) * (1f - p);
            float off = (1f - snap) * spread;
            // Flash on arrival, fading out afterwards.
            float since = t - (t0 + 6f);
            // Before arrival the flash holds at 0.75. At arrival it jumps to 1, then decays with a
            // 1.6 s time constant, so it is about 0.37 at 1.6 s after arrival.
            float impact = since >= 0f ? (float) Math.exp(-since / 1.6f) : 0.75f;
            // Departure: each letter rises and fades, one after another.
            float dz = clamp((t - (HALLEY_OUT + 0.8f * i)) / 6f);
            float lx = cx + pen[i] + dx * off;
            float ly = cy + dy * off - dz * dz * cap * 0.9f;
            float la = a * Math.min(1f, p * 3f) * (1f - dz);
            TessType.Paint col = ice(impact);
            String ch = n.substring(i, i + 1);
            // Trailing echoes behind the letter while it flies and while it leaves.
            for (int k = 4; k >= 1; k--) {
                // The echo offset scales with the square root of the remaining travel, so echoes
                // collapse onto the letter once it has snapped.
                float sk = (float) Math.sqrt(1f - snap) * h * 0.05f * k;
                float rise = dz * cap * 0.22f * k; // each echo rises further
                // Farther echoes are fainter: k = 1 gets 0.45 × 0.8 of the letter's alpha and k =
                // 4 gets 0.45 × 0.2. The loop draws from k = 4 down, so nearer echoes land on top.
                float ka = la * 0.45f * (1f - k / 5f)
                        * Math.min(1f, Math.max((1f - snap) * 3f, dz * 2f));
                letter(g, ch, lx + dx * sk, ly + dy * sk + rise, s, 0f, col, ka, 0f);
            }
            letter(g, ch, lx, ly, s, 0f, col, la, 1.5f);
        }
    }

    // ==== luna: “your machine is burning.” =====================================

    /**
     * “LUNA” above the moon: the SA-02 code strikes first, the letters rise in
     * from the centre outward, glowing hot and cooling, then each falls away
     * tilting outward.
     */
    static void luna(class_332 g, MoonFx fx, float pt,
            int w, int h, HalleyHud.@Nullable Projector project) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        if (Float.isNaN(t) || t < LUNA_IN || t > LUNA_END || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        float cap = h * 0.11f;
        float s = cap / CAP;

        class_243 centre = fx.plan.centre(t);
        // With no projector, or a null projection, the word stays centred and ty stays at
        // mid-screen before the clamp.
        float[] mp = project != null ? project.project(centre) : null;
        float cx = w * 0.5f;
        // Above the moon's top edge, not its centre.
        float ty = h * 0.5f;
        if (mp != null) {
            cx = class_3532.method_15363(mp[0], w * 0.32f, w * 0.68f);
            float[] rim = project.project(centre.method_1019(
                    screenUp(centre).method_1021(fx.plan.params.moonRadius())));
            // This is the moon's on-screen radius: the distance to the projection of a point one
            // moonRadius along screen-up. If that point does not project, the radius counts as 0
            // and the word sits just above the centre.
            float r = rim != null ? (float) Math.hypot(rim[0] - mp[0], rim[1] - mp[1]) : 0f;
            ty = mp[1] - r - h * 0.04f;
        }
        // Kept within the upper half of the screen.
        float cy = class_3532.method_15363(ty, h * 0.15f + cap, h * 0.5f);

        String n = "LUNA";
        float track = 2f;
        float[] pen = new float[n.length()];
        float total = layout(g, n, s, track, pen);

        Line line = new Line(g, "SA-02", s, cap, total, cx);
        // This fades out over 8 s from LUNA_OUT, reaching zero at 60, before LUNA_END.
        float chrom = a * clamp((t - LUNA_IN) / 4f) * (1f - clamp((t - LUNA_OUT) / 8f));

        // Backing veil and the telemetry line above the word.
        TessType.veil(g, cx, cy - cap * 0.5f, line.total * 0.85f, cap * 1.4f, 0.40f * chrom);
        TessType.draw(g, TessType.Face.LABEL, "THE MOONFALL",
                cx, cy - cap - h * 0.035f, 0.5f, s * 0.30f, 2.5f, TessType.Paint.flat(0xFFFFE2C8),
                0.85f * chrom, 1f);

        // Underline grows out from the line centre, gold in the middle.
        float grow = clamp((t - LUNA_IN - 3f) / 12f);
        float uw = line.total * 0.60f * grow * (2f - grow);
        TessType.rule(g, line.centre - uw, line.centre + uw, cy + h * 0.018f, Math.max(1f, h * 0.003f),
                (u, v) -> 0xFF000000 | mix(HOT_FOOT, GOLD, 1f - Math.abs(u - 0.5f) * 2f), chrom);

        // Designation: fades in hot, cools, then drops and tilts away first.
        float codeT = t - LUNA_IN;
        float dp = clamp((t - LUNA_OUT) / 7f);
        float slip = dp * dp; // accelerating fall
        // This follows the same cooling curve as the letters, timed from LUNA_IN, and reheats as
        // the code drops.
        float burn = Math.max(1f - clamp((codeT - 4f) / 14f), dp * 0.8f);
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(line.codeLeft, cy + slip * cap * 1.8f);
        // 0.017453292 is π/180, so the code tilts up to 18 degrees.
        pose.rotate(-slip * 18f * 0.017453292f);
        TessType.draw(g, TessType.Face.DISPLAY, "SA-02", -slip * cap * 0.3f, 0f,
                0f, line.codeScale, 1f, molten(burn), a * clamp(codeT / 3f) * (1f - dp), 1.2f);
        pose.popMatrix();
        cx = line.wordCentre;

        // Letters rise in from the centre outward with a dying shudder, glow
        // hot and cool down, then fall in reverse order, tilting outward and
        // heating up again as they go.
        float mid = (n.length() - 1) * 0.5f;
        for (int i = 0; i < n.length(); i++) {
            float d = Math.abs(i - mid); // 0 at centre … 1.5 at the rim
            // For LUNA, mid is 1.5, so the two inner letters (d = 0.5) appear at 34.8 and the two
            // outer ones (d = 1.5) at 36.4.
            float t0 = LUNA_IN + 1.6f * d;
            if (t < t0) continue;
            float since = t - t0;
            float p = clamp(since / 5f);
            float scaleIn = 1f - (1f - p) * (1f - p) * (1f - p);

            // Shudder that dies away over a few seconds.
            float shake = (float) Math.exp(-since / 6f)
                    * cap * 0.05f * class_3532.method_15374(t * 2.7f + i * 1.9f);
            // The outer letters start falling at LUNA_OUT and the inner ones 1.2 s later, the
            // reverse of their arrival order.
            float fall = clamp((t - (LUNA_OUT + 1.2f * (1.5f - d))) / 7f);
            float drop = fall * fall;
            // The letter cools from 4 s to 18 s after it arrives. Once it falls, max() reheats it
            // toward 0.8.
            float heat = Math.max(1f - clamp((since - 4f) / 14f), fall * 0.8f);
            float side = i < mid ? -1f : 1f;
            float lx = cx + pen[i] + shake + side * drop * cap * 0.3f;
            float ly = cy + (1f - scaleIn) * cap * 0.35f + drop * cap * 1.8f;
            float tilt = side * drop * 24f;
            float la = a * Math.min(1f, p * 2.5f) * (1f - fall);
            String ch = n.substring(i, i + 1);
            TessType.Paint paint = molten(heat);
            // The glow is drawn first so that the letter covers it, and it is skipped once the
            // letter has nearly cooled.
            if (heat > 0.05f) {
                // Glow behind a hot letter.
                TessType.Paint glow = TessType.Paint.flat(0xFF000000 | HOT_FOOT);
                letter(g, ch, lx, ly + cap * 0.03f, s * 1.07f, tilt, glow, la * 0.35f * heat, 0f);
            }
            letter(g, ch, lx, ly, s, tilt, paint, la, 1.5f);
        }
    }

    // ==== centauri =============================================================

    /** “PROXIMA CENTAURI”: letters warm up one after another under the spec line. */
    static void centauri(class_332 g, ProximaFx fx, float pt, int w, int h) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        float in = 130f;
        if (Float.isNaN(t) || t < in || t > in + 41 || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        float cap = h * 0.07f;
        float s = cap / CAP;
        float cx = w * 0.5f;
        float cy = h * 0.72f; // lower third

        String n = "PROXIMA CENTAURI";
        float track = 3f;
        float[] pen = new float[n.length()];
        float total = layout(g, n, s, track, pen);

        // Full from 138 to 162, gone at 171. The early return above uses the same end.
        float chrom = a * window(t, in, in + 8, in + 32, in + 41);
        TessType.veil(g, cx, cy - cap * 0.5f, total * 0.9f, cap * 1.5f, 0.35f * chrom);
        TessType.draw(g, TessType.Face.LABEL, "RED DWARF · M5.5 Ve · 4.24 LIGHT YEARS",
                cx, cy - cap - h * 0.03f, 0.5f, s * 0.32f, 3f, TessType.Paint.flat(0xFFE9E1EE), 0.85f * chrom, 1f);
        // Underline: white in the middle shading to red at the ends, grown with the reveal.
        float uw = w * 0.21f * smooth((t - in - 6f) / 16f);
        TessType.rule(g, cx - uw, cx + uw, cy + h * 0.02f, Math.max(1f, h * 0.003f),
                (u, v) -> 0xFF000000 | mix(0xFFECE2, 0xFF4A3C, Math.abs(u - 0.5f) * 2f), chrom);

        for (int i = 0; i < n.length(); i++) {
            // Letters start 0.9 s apart. The last, at i = 15, starts at 143.5 and is fully warm at
            // 152.5.
            float p = smooth((t - in - 0.9f * i) / 9f);
            if (p <= 0f) continue;
            float ls = s * (1f + 0.25f * (1f - p));
            // The space is skipped only after the timing check, but layout still gave it width.
            if (n.charAt(i) == ' ') continue;
            // A larger red underlayer that shrinks and fades, under the warming letter.
            TessType.Paint warm = TessType.Paint.flat(0xFF000000 | mix(0xFF786E, 0xFFECE2, p));
            // The underlayer never fully vanishes: at p = 1 it keeps 0.6 × 0.3 = 18% of chrom.
            letter(g, n.substring(i, i + 1), cx + pen[i], cy + cap * 0.04f, ls,
                    0f, TessType.Paint.flat(0xFFFF463C), chrom * 0.6f * (1f - p * 0.7f), 0f);
            letter(g, n.substring(i, i + 1), cx + pen[i], cy, s, 0f, warm, chrom * p, 1f + 2f * (1f - p));
        }
    }

    // ==== dyson ================================================================

    /** “DYSON SPHERE”: letters slide in from alternating sides under the spec line. */
    static void dyson(class_332 g, ProximaFx fx, float pt, int w, int h) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        float in = 179f;
        if (Float.isNaN(t) || t < in || t > in + 36 || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        float cap = h * 0.08f;
        float s = cap / CAP;
        float cx = w * 0.5f;
        float cy = h * 0.72f;

        String n = "DYSON SPHERE";
        float[] pen = new float[n.length()];
        float total = layout(g, n, s, 2.6f, pen);

        // Full from 184 to 207, gone at 215.
        float chrom = a * window(t, in, in + 5, in + 28, in + 36);
        TessType.veil(g, cx, cy - cap * 0.5f, total * 0.9f, cap * 1.5f, 0.35f * chrom);
        TessType.draw(g, TessType.Face.LABEL, "STELLAR ENGINE · 980 PANELS",
                cx, cy - cap - h * 0.03f, 0.5f, s * 0.3f, 3f, TessType.Paint.flat(0xFFE9E1EE), 0.85f * chrom, 1f);
        float uw = w * 0.15f * smooth((t - in - 5f) / 12f);
        TessType.rule(g, cx - uw, cx + uw, cy + h * 0.02f, Math.max(1f, h * 0.003f),
                (u, v) -> 0xFF000000 | mix(0xE6EAF2, 0xFF8C5A, Math.abs(u - 0.5f) * 2f), chrom);

        // Letters slide in from alternating sides, easing out.
        TessType.Paint house = (u, v) -> 0xFF000000 | mix(0xE6EAF2, 0x6A7080, v);
        for (int i = 0; i < n.length(); i++) {
            // This is a cubic ease-out. The last letter (i = 11) starts at 186.7 and settles at
            // 194.7.
            float p = 1f - cube(1f - clamp((t - in - 0.7f * i) / 8f));
            if (p <= 0f) continue;
            // Even-indexed letters come from the left and odd ones from the right, starting 2.5
            // cap heights away.
            float drift = (i % 2 == 0 ? -1f : 1f) * (1f - p) * cap * 2.5f;
            letter(g, n.substring(i, i + 1), cx + pen[i] + drift, cy, s, 0f, house, chrom * p, 1f);
        }
    }

    // ==== cme ==================================================================

    /** “CORONAL MASS EJECTION”: flickering plasma letters that tear apart. */
    static void cme(class_332 g, ProximaFx fx, float pt, int w, int h) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        // The tear starts 18 s in, at 290. The card ends at 300, with chrom fading from 293.
        float in = 272f, tear = in + 18;
        if (Float.isNaN(t) || t < in || t > in + 28 || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        float cap = h * 0.07f;
        float s = cap / CAP;
        float cx = w * 0.5f, cy = h * 0.72f;

        String n = "CORONAL MASS EJECTION";
        float[] pen = new float[n.length()];
        layout(g, n, s, 1.6f, pen);

        float smear = smooth((t - tear) / 9f);
        float chrom = a * window(t, in, in + 5, in + 21, in + 28);

        float mid = (n.length() - 1) * 0.5f;
        for (int i = 0; i < n.length(); i++) {
            float ct = t - in - 0.4f * i;
            if (ct < 0 || n.charAt(i) == ' ') continue;
            // Flickering letters; on the tear they spread apart from the middle,
            // scatter vertically, spin outward and fade.
            float flick = 0.55f + 0.45f * class_3532.method_15374(t * 1.1f + i * 1.7f);
            float out = (i < mid ? -1f : 1f);
            // The spread is measured from the middle letter (mid = 10 for 21 characters), so outer
            // letters move farthest.
            float lx = cx + pen[i] + (i - mid) * smear * smear * cap * 0.9f;
            // This offset depends only on the index, so each letter's scatter direction stays
            // fixed as it grows.
            float ly = cy + class_3532.method_15374(i * 2.1f) * smear * cap * 1.2f;
            // The factor (1 − smear) removes every letter by 299, when the tear is complete.
            float la = chrom * clamp(ct / 3f) * flick * (1f - smear);
            TessType.Paint fire = (u, v) -> 0xFF000000 | mix(0xFFF0F5, 0xFF5A8C, v * 0.8f + 0.2f * smear);
            letter(g, n.substring(i, i + 1), lx, ly, s, out * smear * 22f, fire, la, 1.6f);
        }
    }

    // ==== proxima ==============================================================

    /** SA-04 → “PROXIMA”, with the flare class on the telemetry line. */
    static void proxima(class_332 g, ProximaFx fx, float pt, int w, int h) {
        float t = fx.filmTime(pt);
        float a = fade(fx.filmWeight());
        float in = 355f;
        if (Float.isNaN(t) || t < in || t > 386f || a <= 0.01f
                || !HalleyClientConfig.titleCards()) return;

        float cap = h * 0.12f;
        float s = cap / CAP;
        float cx = w * 0.5f;
        float cy = h * 0.72f; // lower third

        String n = "PROXIMA";
        float track = 2.4f;
        float[] pen = new float[n.length()];
        float total = layout(g, n, s, track, pen);

        Line line = new Line(g, "SA-04", s, cap, total, cx);
        // Full from 359 to 379, gone at 386, matching the early return.
        float chrom = a * window(t, in, in + 4, 379, 386);
        TessType.veil(g, cx, cy - cap * 0.5f, line.total * 0.85f, cap * 1.4f, 0.40f * chrom);
        TessType.draw(g, TessType.Face.LABEL,
                "SOLAR FLARE · CLASS " + ProximaParams.flareClass(fx.plan.params.power()),
                cx, cy - cap - h * 0.035f, 0.5f, s * 0.28f, 3f, TessType.Paint.flat(0xFFFFC8D2),
                0.85f * chrom, 1f);

        // Underline: white in the middle shading to the flare foot at the ends.
        float uw = w * 0.18f * smooth((t - in - 5f) / 12f);
        TessType.rule(g, line.centre - uw, line.centre + uw, cy + h * 0.02f, Math.max(1f, h * 0.003f),
                (u, v) -> 0xFF000000 | mix(0xFFFFFF, FLARE_FOOT, Math.abs(u - 0.5f) * 2f), chrom);

        // Designation code fades in, then each letter writes itself in white-hot
        // and cools to the flare colours.
        float code = smooth((t - in) / 6f);
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(line.codeLeft, cy);
        TessType.draw(g, TessType.Face.DISPLAY, "SA-04", 0f, 0f, 0f, line.codeScale, 1f,
                TessType.Paint.flat(0xFFFFB3C0), chrom * code, 1.2f);
        pose.popMatrix();
        cx = line.wordCentre;

        for (int i = 0; i < n.length(); i++) {
            // Letters start 1 s apart after a 1 s delay. The last (i = 6) is fully written at 369.
            float p = smooth((t - in - 1f - i) / 7f);
            if (p <= 0f) continue;
            // Each letter stays white-hot until 6 s after in + i, then cools over 12 s.
            float heat = 1f - smooth((t - in - 6f - i) / 12f);
            float la = chrom * p;
            String ch = n.substring(i, i + 1);
            // The letter shrinks from 1.25 × s to s as it writes in.
            float ls = s * (1.25f - 0.25f * p);
            if (heat > 0.05f) {
                letter(g, ch, cx + pen[i], cy + cap * 0.03f, ls * 1.08f, 0f,
                        TessType.Paint.flat(0xFF000000 | FLARE_TOP), la * 0.45f * heat, 0f);
            }
            letter(g, ch, cx + pen[i], cy, ls, 0f, flare(heat), la, 1f + heat);
        }
    }

    // ==== machinery =============================================================

    /** Smooth fade in over [in0, full0], hold, smooth fade out over [fullOut0, out0]. */
    private static float window(float t, float in0, float full0, float fullOut0, float out0) {
        // The two edges of each fade must differ, or this divides by zero.
        float enter = smooth((t - in0) / (full0 - in0));
        float exit = 1f - smooth((t - fullOut0) / (out0 - fullOut0));
        return enter * exit;
    }

    private static float smooth(float x) {
        float k = clamp(x);
        // This is a smoothstep on the clamped input: 0 → 0, 0.5 → 0.5, 1 → 1, with zero slope at
        // both ends.
        return k * k * (3f - 2f * k);
    }

    /**
     * One line's layout — the SA code first, then the word — centred on
     * {@code centre}. {@code wordCentre} is the midpoint of the word alone.
     */
    private static final class Line {
        static final float CODE_TRACKING = 1f;

        final float codeScale, total, centre, codeLeft, wordCentre;

        Line(class_332 g, String code, float s, float cap, float word, float centre) {
            this.codeScale = s * 0.42f;
            float codeW = TessType.width(g, TessType.Face.DISPLAY, code, codeScale, CODE_TRACKING);
            float gap = cap * 0.4f;
            this.total = codeW + gap + word;
            this.centre = centre;
            // Example: a code 20 wide, a gap of 4 and a word 40 wide centred on 100 give a total
            // of 64, codeLeft 68 and wordCentre 68 + 24 + 20 = 112.
            this.codeLeft = centre - total * 0.5f;
            this.wordCentre = codeLeft + codeW + gap + word * 0.5f;
        }
    }

    /**
     * Letter layout: fills {@code pen} with each letter's centre, relative to
     * the centre of the whole word, and returns the word's width.
     */
    private static float layout(class_332 g, String n, float s, float track, float[] pen) {
        float left = 0f;
        for (int i = 0; i < n.length(); i++) {
            float lw = TessType.width(g, TessType.Face.DISPLAY, n.substring(i, i + 1), s, 0f);
            pen[i] = left + lw * 0.5f;
            // Tracking is scaled by s and added only between letters, so the returned width has no
            // trailing gap. pen must hold at least n.length() entries.
            left += lw + (i < n.length() - 1 ? track * s : 0f);
        }
        // Shifting every centre by half the final width centres the word on zero. Example: widths
        // 10 and 6 with track × s = 2 give centres 5 and 15 and a width of 18, which become -4 and
        // 6.
        for (int i = 0; i < pen.length; i++) pen[i] -= left * 0.5f;
        return left;
    }

    /**
     * A letter centred horizontally on {@code x}, with {@code y} at its
     * vertical middle, optionally rotated by {@code roll} degrees about that
     * point. Nearly invisible letters are skipped.
     */
    private static void letter(class_332 g, String ch, float x, float y, float s,
                               float roll, TessType.Paint paint, float alpha, float stroke) {
        // Letters at or below this alpha are skipped, which also skips their matrix push.
        if (alpha <= 0.004f) return;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        // ay is half the nominal cap height at scale s. The letter is drawn ay below the
        // translated origin so that y lands on its vertical middle.
        float ay = CAP * s * 0.5f;
        pose.translate(x, y - ay);
        if (roll != 0f) pose.rotate(roll * 0.017453292f);
        TessType.draw(g, TessType.Face.DISPLAY, ch, 0f, ay, 0.5f, s, 0f, paint, alpha, stroke);
        pose.popMatrix();
    }

    // ==== palette helpers =======================================================

    private static TessType.Paint flare(float heat) {
        return (u, v) -> 0xFF000000
                | mix(mix(FLARE_TOP, FLARE_FOOT, v),
                        mix(0xFFFFFF, 0xFFD0DA, v), heat);
    }

    /** Ice gradient; a flash pushes it toward white. */
    private static TessType.Paint ice(float flash) {
        return (u, v) -> 0xFF000000
                | mix(mix(0xFFFFFF, ICE, v * 0.85f), 0xFFFFFF, flash);
    }

    /** Burning letters: blends the cool band toward the hot band by heat. */
    private static TessType.Paint molten(float heat) {
        return (u, v) -> 0xFF000000
                | mix(mix(COOL_TOP, COOL_FOOT, v),
                        mix(HOT_TOP, HOT_FOOT, v), heat);
    }

    /** Screen-space "up" at a world point, from the camera's view direction. */
    private static class_243 screenUp(class_243 at) {
        class_243 look = at.method_1020(MoonFx.camera()).method_1029();
        class_243 right = look.method_1036(new class_243(0, 1, 0));
        // Below the 1e-6 threshold the first result is replaced by a fixed X axis, so the later
        // steps always have a usable direction.
        if (right.method_1027() < 1e-6) right = new class_243(1, 0, 0);
        return right.method_1029().method_1036(look).method_1029();
    }

    private static float fade(float weight) {
        // Weights at or below 0.1875 give 0 and weights at or above 0.8125 give 1. For example,
        // 0.5 gives 0.5.
        return class_3532.method_15363(weight * 1.6f - 0.3f, 0f, 1f);
    }

    private static int mix(int a, int b, float k) {
        // k is clamped, so callers may pass ramps outside [0, 1].
        k = clamp(k);
        int r = (int) class_3532.method_16439(k, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int gr = (int) class_3532.method_16439(k, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) class_3532.method_16439(k, a & 0xFF, b & 0xFF);
        // The result has no alpha byte, and every caller ORs one in.
        return (r << 16) | (gr << 8) | bl;
    }

    private static float cube(float k) {
        return k * k * k;
    }

    private static float clamp(float k) {
        return class_3532.method_15363(k, 0f, 1f);
    }
}
