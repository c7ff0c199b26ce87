package dev.ss05.halley.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.render.HalleyPipelines;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix3x2fStack;

/**
 * A wall of monitor panes, each showing the last frame captured into its own
 * texture, with one pane optionally marked live, a countdown to impact, and a
 * shared banner below. The wall fades in, then shatters outward.
 *
 * <p>Render thread only.
 */
public final class FilmSplit {
    private FilmSplit() { }

    private record Pane(int color, String code, String name) {
    }

    private static final List<Pane> PANES = new ArrayList<>();
    /**
     * FRAMES runs parallel to PANES by index; a null entry means that pane has not been captured
     * yet.
     */
    private static final List<FilmPanels.Frame> FRAMES = new ArrayList<>();
    /** The pane currently marked live, or -1. */
    private static int live = -1;

    /** Fade-in duration. */
    private static final float IN = 6f;
    /**
     * Times are in the units of now: SHATTER for the fly-apart, RUN for one lap of the border
     * dash.
     */
    private static final float SHATTER = 14f;
    private static final float RUN = 28f;

    /** UV range the pane textures are sampled over. */
    private static final int UV = 8192;

    /** Resets the wall for a split of {@code colors} panes, reading code and name from the titles. */
    public static void begin(int[] colors, List<String> titles) {
        clear();
        for (int i = 0; i < colors.length; i++) {
            // Missing titles give an empty code and name.
            String t = i < titles.size() ? titles.get(i) : "";
            // titles read "CODE · NAME"; without the separator the whole title is the name
            int cut = t.indexOf(" \u00b7 ");
            String code = cut > 0 ? t.substring(0, cut) : "";
            // The separator is three characters, so "AB · North" gives code AB and name NORTH; a
            // separator at index 0 leaves the whole title as the name.
            String name = (cut > 0 ? t.substring(cut + 3) : t).toUpperCase(Locale.ROOT);
            PANES.add(new Pane(colors[i], code, name));
            // The placeholder keeps FRAMES aligned with PANES until capture fills it.
            FRAMES.add(null);
        }
    }

    public static int count() {
        return PANES.size();
    }

    /** Marks the live pane; -1 for none. */
    public static void live(int pane) {
        // Not range checked: a value at or beyond count marks no pane, yet every pane is still
        // shaded.
        live = pane;
    }

    public static int liveIndex() {
        return live;
    }

    /**
     * Copies the main framebuffer into {@code pane}'s texture, recreating the
     * texture when the framebuffer size has changed.
     */
    public static void capture(int pane) {
        // Out-of-range panes are ignored; with no framebuffer texture the previous capture is
        // kept.
        if (pane < 0 || pane >= FRAMES.size()) return;
        class_276 main = class_310.method_1551().method_1522();
        GpuTexture source = main.method_30277();
        if (source == null) return;
        FilmPanels.Frame frame = FRAMES.get(pane);
        // the framebuffer tracks the window — follow it
        if (frame == null || frame.width != main.field_1482 || frame.height != main.field_1481) {
            // The old texture is released before a replacement with the same id is registered.
            if (frame != null) frame.release();
            frame = new FilmPanels.Frame(HalleyAddon.id("film_split_" + pane), main.field_1482, main.field_1481);
            FRAMES.set(pane, frame);
        }
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                source, frame.gpu(), 0, 0, 0, 0, 0, main.field_1482, main.field_1481);
    }

    /**
     * Draws the wall at time {@code now}, on from {@code opens} and shattering
     * from {@code end}; {@code hit} counts the impact down.
     */
    public static void draw(class_332 g, int w, int h, float now, float opens, float hit, float end) {
        int n = PANES.size();
        if (n == 0 || now < opens) return;
        float in = smooth((now - opens) / IN);
        float shatter = class_3532.method_15363((now - end) / SHATTER, 0, 1);
        // Once shatter reaches 1 nothing is drawn, backdrop included.
        if (shatter >= 1f) return;
        float u = h / 720f; // layout unit relative to a 720-pixel-tall screen
        // Backdrop and panes share one alpha: fade-in times shatter fade-out.
        float fade = in * (1f - shatter);
        fill(g, 0, 0, w, h, argb(0x05060c, fade));

        // one row up to three panes, two rows beyond
        int rowN = n <= 3 ? 1 : 2;
        // With two rows the odd pane goes on top: n = 5 gives 3 over 2, n = 4 gives 2 over 2.
        int top = (n + 1) / rowN;
        float margin = 18f * u;
        float gap = 12f * u;
        float bannerBand = 40f * u;
        // Row height leaves top and bottom margins, a 40u band for the banner, and the gaps
        // between rows.
        float th = (h - margin * 2 - bannerBand - gap * (rowN - 1)) / rowN;
        class_327 font = class_310.method_1551().field_1772;

        for (int i = 0; i < n; i++) {
            int row = (rowN == 1 || i < top) ? 0 : 1;
            int rowCount = row == 0 ? (rowN == 1 ? n : top) : n - top;
            int col = row == 0 ? i : i - top;
            // Width is computed per row, so a shorter bottom row has wider panes of the same
            // height.
            float tw = (w - margin * 2 - gap * (rowCount - 1)) / rowCount;
            float px = margin + col * (tw + gap);
            float py = margin + row * (th + gap);
            float cx = px + tw * 0.5f;
            float cy = py + th * 0.5f;
            float rot = 0f;
            float dx = 0f;
            float dy = 0f;
            if (shatter > 0) {
                // fling each pane outward from the screen centre
                float ox = cx - w * 0.5f;
                float oy = cy - h * 0.5f;
                // At least 1, so a pane centred on the screen centre cannot divide by zero.
                float len = Math.max(1f, (float) Math.hypot(ox, oy));
                float fling = shatter * shatter * w * 0.9f;
                dx += ox / len * fling;
                dy += (oy / len * fling) + shatter * shatter * h * 0.3f;
                rot = shatter * (i % 2 == 0 ? 30f : -30f);
            }

            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(cx + dx, cy + dy);
            pose.rotate(rot * 0.017453292f);
            float hw = tw * 0.5f;
            float hh = th * 0.5f;
            Pane pane = PANES.get(i);
            FilmPanels.Frame frame = FRAMES.get(i);
            boolean isLive = i == live;

            fill(g, -hw, -hh, hw, hh, argb(0x0b0d18, fade)); // no-signal black
            if (frame != null) {
                // idle panes breathe — each on its own phase, so the wall
                // reads as watching, not as a still image
                float zoom = isLive ? 1f : 1f + 0.04f * (float) Math.sin(now * 0.05f + i * 1.7f) * 0.5f + 0.02f;
                image(g, frame, -hw, -hh, hw, hh, tw / th, zoom, fade);
            }
            // idle panes rest in shadow while another one is live
            if (!isLive && live >= 0) fill(g, -hw, -hh, hw, hh, argb(0x000000, 0.22f * fade));
            // accent gradient along the foot of the pane
            gradient(g, -hw, hh - th * 0.45f, hw, hh, argb(pane.color(), 0f), argb(pane.color(), 0.45f * fade));

            // the frame is a conduit: a signal racing the perimeter
            border(g, -hw, -hh, hw, hh, 3f * u, pane.color(), now / RUN, fade);

            if (isLive) {
                float b = 1.5f * u;
                // live outline, then a blinking record dot
                fill(g, -hw, -hh, hw, -hh + b, argb(pane.color(), 0.85f * fade));
                fill(g, -hw, hh - b, hw, hh, argb(pane.color(), 0.85f * fade));
                fill(g, -hw, -hh, -hw + b, hh, argb(pane.color(), 0.85f * fade));
                fill(g, hw - b, -hh, hw, hh, argb(pane.color(), 0.85f * fade));
                // The blink multiplier swings between 0.2 and 1.0.
                float rec = 0.6f + 0.4f * (float) Math.sin(now * 0.6f);
                fill(g, -hw + 14f * u, -hh + 14f * u, -hw + 20f * u, -hh + 20f * u,
                        argb(0xff3b3b, rec * fade));
                label(g, font, "LIVE", -hw + 24f * u, -hh + 13f * u, 1.1f * u, argb(0xffffff, 0.9f * fade), true);
            }
            // station identity, bottom-left; clock top-right
            label(g, font, pane.code(), -hw + 14f * u, hh - 12f * u - 30f * u, 0.9f * u * 1.25f,
                    argb(0xffffff, 0.7f * fade), false);
            label(g, font, pane.name(), -hw + 14f * u, hh - 12f * u - 20f * u, 2.0f * u, argb(0xf2f0ff, fade), true);
            String tag = now >= hit ? "IMPACT"
                    : String.format(Locale.ROOT, "T-%04.1f", Math.max(0, hit - now) / 20f);
            float ts = 1.2f * u;
            label(g, font, tag, hw - 14f * u - font.method_1727(tag) * ts, -hh + 12f * u, ts, argb(0xffffff, 0.8f * fade), false);
            pose.popMatrix();
        }

        // shared telemetry strip below the wall
        String l1 = "SA-00";
        String l2 = "STELLAR CONVERGENCE";
        String l3 = now >= hit ? "ALL WEAPONS HIT"
                : String.format(Locale.ROOT, "ALL IMPACTS IN %.1f s", Math.max(0, hit - now) / 20f);
        float s1 = 1.0f * u;
        float s2 = 1.5f * u;
        // Padding adds up to 64u: 18u before the first label, 14u after each of the first two, and
        // 18u after the last.
        float width = font.method_1727(l1) * s1 + font.method_1727(l2) * s2 + font.method_1727(l3) * s1
                + 28f * u + 36f * u;
        float bx = (w - width) * 0.5f;
        // The 30u banner sits inside the 40u band reserved below the panes.
        float by = h - margin - 30f * u;
        fill(g, bx - 1f * u, by - 1f * u, bx + width + 1f * u, by + 30f * u + 1f * u,
                argb(0xe6dcff, 0.4f * fade));
        fill(g, bx, by, bx + width, by + 30f * u, argb(0x05060c, 0.82f * fade));
        float tx = bx + 18f * u;
        label(g, font, l1, tx, by + 11f * u, s1, argb(0xb9aee0, fade), false);
        tx += font.method_1727(l1) * s1 + 14f * u;
        label(g, font, l2, tx, by + 8f * u, s2, argb(0xf2f0ff, fade), true);
        tx += font.method_1727(l2) * s2 + 14f * u;
        label(g, font, l3, tx, by + 11f * u, s1, argb(0xe6dcff, fade), false);
    }

    public static void clear() {
        RenderSystem.assertOnRenderThread();
        for (FilmPanels.Frame f : FRAMES) if (f != null) f.release();
        FRAMES.clear();
        PANES.clear();
        live = -1;
    }

    // ----- drawing helpers -----

    /** A {@link #RUN}-period dash running along each edge of the border. */
    private static void border(class_332 g, float x0, float y0, float x1, float y1, float t, int color, float phase, float alpha) {
        int line = argb(color, alpha);
        // Only the fractional part of phase matters, so the dash completes one lap every RUN
        // units.
        float p = phase - (float) Math.floor(phase);
        // draw the dash on each of the four edges
        runner(g, x0, y0, x1 - x0, t, true, p, line);  // top
        // Bottom and right take 1 - p, so their dashes run against those on top and left.
        runner(g, x0, y1 - t, x1 - x0, t, true, 1f - p, line); // bottom
        runner(g, x0, y0, y1 - y0, t, false, p, line); // left
        runner(g, x1 - t, y0, y1 - y0, t, false, 1f - p, line); // right
    }

    private static void runner(class_332 g, float x, float y, float length, float t, boolean across,
                               float p, int argb) {
        // a dash half an edge long, phased by p and wrapping around the edge
        float start = p * length;
        // A dash running past the edge end wraps to its start: p = 0.8 on length 100 draws 80 to
        // 100 and 0 to 30.
        float end = start + length * 0.5f;
        segment(g, x, y, start, Math.min(end, length), t, across, argb);
        if (end > length) segment(g, x, y, 0, end - length, t, across, argb);
    }

    private static void segment(class_332 g, float x, float y, float a, float b, float t, boolean across, int argb) {
        if (across) fill(g, x + a, y, x + b, y + t, argb);
        else fill(g, x, y + a, x + t, y + b, argb);
    }

    /** Tiny text through a scale, via the pose stack — the GUI has no scaled drawString. */
    private static void label(class_332 g, class_327 font, String text, float x, float y, float scale, int argb, boolean bold) {
        if (text.isEmpty() || (argb >>> 24) < 4) return; // nearly transparent text is skipped
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        class_2561 line = bold ? class_2561.method_43470(text).method_27692(class_124.field_1067)
                : class_2561.method_43470(text);
        g.method_51439(font, line, 0, 0, argb, false);
        pose.popMatrix();
    }

    /** A frame stretched over a quad, center-cropped to its aspect; {@code zoom} tightens the bite. */
    private static void image(class_332 g, FilmPanels.Frame frame, float x0, float y0, float x1, float y1,
                              float paneAspect, float zoom, float alpha) {
        // Height is at least 1, so an empty frame cannot divide by zero.
        float frameAspect = (float) frame.width / Math.max(1, frame.height);
        float uw = 1f;
        float vh = 1f;
        // A pane of aspect 1.0 against a 16:9 frame keeps the centred 0.5625 of the width.
        if (paneAspect < frameAspect) uw = paneAspect / frameAspect; // pane is narrower: crop the sides
        else vh = frameAspect / paneAspect; // pane is wider: crop top and bottom
        // Zoom below 1 is treated as 1, so the crop can only tighten.
        uw /= Math.max(1f, zoom);
        vh /= Math.max(1f, zoom);
        float u0 = 0.5f - uw * 0.5f, u1 = 0.5f + uw * 0.5f;
        float v0 = 0.5f - vh * 0.5f, v1 = 0.5f + vh * 0.5f;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f);
        // the captured frame is upside down: hand v1 in as the v origin with a
        // negative region height, normalized against the UV range
        int regionW = Math.max(1, Math.round((u1 - u0) * UV));
        int regionH = Math.max(1, Math.round((v1 - v0) * UV));
        g.method_25293(HalleyPipelines.FILM_FRAME,
                frame.location, 0, 0, u0 * UV, v1 * UV, 64, 64, regionW, -regionH,
                UV, UV, argb(0xffffff, alpha));
        pose.popMatrix();
    }

    private static void fill(class_332 g, float x0, float y0, float x1, float y1, int argb) {
        // A transparent colour and empty or inverted rectangles draw nothing; gradient has no such
        // guard.
        if (argb >>> 24 == 0 || x1 <= x0 || y1 <= y0) return;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f);
        g.method_25294(0, 0, 64, 64, argb);
        pose.popMatrix();
    }

    private static void gradient(class_332 g, float x0, float y0, float x1, float y1, int top, int bottom) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f);
        g.method_25296(0, 0, 64, 64, top, bottom);
        pose.popMatrix();
    }

    private static int argb(int rgb, float a) {
        // The float alpha is truncated: 0.22f gives 56, since 0.22 × 255 = 56.1.
        return class_3532.method_15340((int) (a * 255), 0, 255) << 24 | (rgb & 0xffffff);
    }

    private static float hash(int i) {
        int x = i * 0x27d4eb2d;
        x ^= x >>> 15;
        x *= 0x2c1b3c6d;
        x ^= x >>> 12;
        return (x & 0xffff) / 65535f;
    }

    private static float smooth(float t) {
        t = class_3532.method_15363(t, 0, 1);
        return t * t * (3f - 2f * t);
    }
}
