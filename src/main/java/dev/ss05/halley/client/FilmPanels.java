package dev.ss05.halley.client;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.render.HalleyPipelines;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1044;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix3x2fStack;

/**
 * Frozen frames of the main render target, shown as a wall of tilted panels.
 *
 * <p>Each freeze is queued during the frame and copied out of the main
 * framebuffer into its own texture by {@link #copyPending}; the panels then
 * slide from full screen into their grid slots and can be shattered away.
 *
 * <p>Render thread only.
 */
public final class FilmPanels {
    /**
     * The frame is drawn by a fixed 64-unit square that the pose scales onto float bounds, so
     * sub-pixel panel sizes survive.
     */
    private FilmPanels() { }

    /** A captured frame shrinking from full screen into its slot. */
    private static final float SLIDE = 7f;

    /**
     * Time, in the units of now, from shatterAt until the wall has fully flown apart and stops
     * drawing.
     */
    private static final float SHATTER = 14f;
    /**
     * -1 is 0xffffffff, an opaque white frame around each panel.
     */
    private static final int BORDER = -1;

    /**
     * A frozen stage: the captured frame, the stage's accent colour, and when
     * it was taken — the panel plays its zoom from that moment.
     */
    private record Panel(Frame frame, int color, float frozenAt) {
    }

    /**
     * A freeze requested this frame, copied into a texture by
     * {@link #copyPending}.
     */
    private record Freeze(int color, float frozenAt) {
    }

    /**
     * PANELS holds copied frames that own textures; PENDING holds only colour and time until
     * copyPending runs.
     */
    private static final List<Panel> PANELS = new ArrayList<>();
    private static final List<Freeze> PENDING = new ArrayList<>();
    /**
     * Panel capacity set by begin; clear drops it to 0, so freeze queues nothing until the next
     * begin.
     */
    private static int slots;

    /** Hook run at the end of the frame, while a world is loaded. */
    public static volatile Consumer<class_332> frame;

    /** Runs the hook, if one is set and a world is loaded. */
    public static void endOfFrame(class_332 g) {
        // Read the volatile hook once so a change between the check and the call cannot hand a
        // null to accept.
        Consumer<class_332> f = frame;
        if (f == null || class_310.method_1551().field_1687 == null) return;
        g.method_71048();
        f.accept(g);
    }

    /** Resets the record for a tour of {@code count} stages. */
    public static void begin(int count) {
        clear();
        // At least one slot, so the grid in draw never has zero columns to divide by.
        slots = Math.max(1, count);
    }

    /** Stages on paper: captured panels plus freezes queued for this frame. */
    public static int frozen() {
        return PANELS.size() + PENDING.size();
    }

    /** Freezes the live frame into the next panel, if slots remain. */
    public static void freeze(class_332 g, int color, float now) {
        // Queued freezes count too, so several freezes in one frame cannot overfill the slots.
        if (frozen() < slots) PENDING.add(new Freeze(color, now));
    }

    /**
     * Copies the freezes queued since the last call out of the main
     * framebuffer into panel textures; without a framebuffer texture the
     * queued freezes are dropped.
     */
    public static void copyPending() {
        if (PENDING.isEmpty()) return;
        class_276 main = class_310.method_1551().method_1522();
        GpuTexture source = main.method_30277();
        // With nothing to copy from, the queue is dropped rather than kept for a later frame.
        if (source == null) {
            PENDING.clear();
            return;
        }
        for (Freeze p : PENDING) {
            // PANELS grows inside the loop, so each freeze gets a distinct id; several freezes in
            // one frame all copy the same image.
            Frame target = new Frame(HalleyAddon.id("film_panel_" + PANELS.size()),
                    main.field_1482, main.field_1481);
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    source, target.gpu(), 0, 0, 0, 0, 0, main.field_1482, main.field_1481);
            PANELS.add(new Panel(target, p.color(), p.frozenAt()));
        }
        PENDING.clear();
    }

    /** Draws the panels at time {@code now}, breaking apart from {@code shatterAt}. */
    public static void draw(class_332 g, int w, int h, float now, float shatterAt) {
        // Nothing is drawn while freezes wait in the queue; the wall reappears once copyPending
        // has emptied it.
        if (PANELS.isEmpty() || !PENDING.isEmpty()) return;
        int cols = class_3532.method_15384(Math.sqrt(slots));
        int rows = class_3532.method_15386((float) slots / cols);
        // The gap scales with height at 1.2%, about 13 px on a 1080-pixel-tall screen.
        float gap = h * 0.012f;
        float cw = (w - gap * (cols + 1)) / cols;
        float ch = (h - gap * (rows + 1)) / rows;
        // A NaN shatterAt means no shatter has been scheduled.
        float shatter = Float.isNaN(shatterAt) ? 0 : class_3532.method_15363((now - shatterAt) / SHATTER, 0, 1);
        if (shatter >= 1f) return;

        for (int i = 0; i < PANELS.size(); i++) {
            Panel pan = PANELS.get(i);
            int c = i % cols;
            int r = i / cols;
            // slot in the grid, and hand-picked tilt so the wall never looks tiled
            float px = gap + c * (cw + gap) + cw * 0.5f;
            float py = gap + r * (ch + gap) + ch * 0.5f;
            // Tilt in degrees runs from -1.8 to 1.8 for non-negative i; i = 0, 1 and 2 give -1.8,
            // -0.6 and 0.6.
            float tilt = ((i * 37 % 7) - 3) * 0.6f;

            // each panel runs its own freeze-to-slot zoom, starting the moment
            // its stage is captured
            float t = smooth((now - pan.frozenAt()) / SLIDE);
            float x = class_3532.method_16439(t, w * 0.5f, px);
            float y = class_3532.method_16439(t, h * 0.5f, py);
            float pw = class_3532.method_16439(t, w, cw);
            float ph = class_3532.method_16439(t, h, ch);
            float rot = class_3532.method_16439(t, 0, tilt);

            if (shatter > 0) {
                // throw it radially outward from the screen centre, spinning
                float dx = px - w * 0.5f;
                float dy = py - h * 0.5f;
                // At least 1, so a slot centred on the screen centre does not divide by zero; it
                // then only drops.
                float len = Math.max(1f, (float) Math.hypot(dx, dy));
                // The push grows with the square of shatter: at 0.5 it is 0.225 w outward plus
                // 0.075 h downward.
                float fling = shatter * shatter * w * 0.9f;
                x += dx / len * fling;
                y += dy / len * fling + shatter * shatter * h * 0.3f;
                rot += shatter * (i % 2 == 0 ? 40f : -40f);
            }
            float a = 1f - shatter;

            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(x, y);
            // Degrees to radians.
            pose.rotate(rot * 0.017453292f);
            // The border is at least 2 px wide, otherwise 0.6% of the height.
            float bw = Math.max(2f, h * 0.006f);
            panel(g, -pw * 0.5f - bw, -ph * 0.5f - bw, pw * 0.5f + bw, ph * 0.5f + bw, fade(BORDER, a));
            // accent strip under each frame
            panel(g, -pw * 0.5f - bw, ph * 0.5f, pw * 0.5f + bw, ph * 0.5f + bw * 2.5f,
                    fade(0xff000000 | pan.color(), a));
            // The image is drawn last, so it covers the border fill and leaves only a bw-wide rim.
            image(g, pan.frame(), -pw * 0.5f, -ph * 0.5f, pw * 0.5f, ph * 0.5f, a);
            pose.popMatrix();
        }
    }

    public static void clear() {
        // Textures are released here, so the render thread is asserted first.
        RenderSystem.assertOnRenderThread();
        for (Panel p : PANELS) p.frame().release();
        PANELS.clear();
        PENDING.clear();
        slots = 0;
    }

    /** Stretches {@code frame} over a quad, flipped vertically. */
    private static void image(class_332 g, Frame frame, float x0, float y0, float x1, float y1, float alpha) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f);
        g.method_25291(HalleyPipelines.FILM_FRAME,
                frame.location, 0, 0, 0f, -64f, 64, 64, 64, -64, fade(0xffffffff, alpha));
        pose.popMatrix();
    }

    private static void panel(class_332 g, float x0, float y0, float x1, float y1, int argb) {
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(x0, y0);
        pose.scale((x1 - x0) / 64f, (y1 - y0) / 64f);
        g.method_25294(0, 0, 64, 64, argb);
        pose.popMatrix();
    }

    private static int fade(int color, float alpha) {
        // Only the existing alpha byte is scaled: fade(0xff123456, 0.5f) gives alpha 127,
        // truncated from 127.5, with RGB untouched.
        return class_3532.method_15340((int) ((color >>> 24) * alpha), 0, 255) << 24
                | (color & 0xffffff);
    }

    private static float smooth(float t) {
        t = class_3532.method_15363(t, 0, 1);
        // Smoothstep: 0.25 maps to 0.15625 and 0.5 to 0.5, with flat ends.
        return t * t * (3f - 2f * t);
    }

    /**
     * A GPU texture registered with the texture manager under {@code location},
     * sized to a captured frame and sampled with {@code LINEAR} filtering.
     */
    static final class Frame extends class_1044 {
        final class_2960 location;
        final int width;
        final int height;

        Frame(class_2960 location, int width, int height) {
            this.location = location;
            this.width = width;
            this.height = height;
            GpuDevice device = RenderSystem.getDevice();
            field_56974 = device.createTexture(location::toString, 5,
                    TextureFormat.RGBA8, width, height, 1, 1);
            field_60597 = device.createTextureView(field_56974);
            field_63613 = RenderSystem.getSamplerCache()
                    .method_75294(FilterMode.LINEAR);
            // Registered under location, so draws that name location sample this texture.
            class_310.method_1551().method_1531().method_4616(location, this);
        }

        GpuTexture gpu() {
            return field_56974;
        }

        void release() {
            class_310.method_1551().method_1531().method_4615(location);
        }

        @Override
        public void close() {
            // The view is closed before the texture it was created from; nulling each makes a
            // second close do nothing.
            if (field_60597 != null) {
                field_60597.close();
                field_60597 = null;
            }
            if (field_56974 != null) {
                field_56974.close();
                field_56974 = null;
            }
        }
    }
}
