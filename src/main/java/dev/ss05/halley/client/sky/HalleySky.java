/*
 * Turns each frame's running Halley, moon and Proxima effects into one sky tint, a total strength
 * and a flash, and records the cloud deck for behindClouds. update computes those values. build
 * turns the running convergence views into one mesh of bands and glows around the camera. draw
 * puts up the veil dome in the tint, then that mesh. The veil mesh is built once and kept, while
 * the views mesh is rebuilt by each build and drawn at most once after it.
 */
package dev.ss05.halley.client.sky;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.film.FilmLand;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.proxima.ProximaFx;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.Gfx;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.client.render.SkyPass;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * The sky over the running strikes. Each frame's tint (the comet's cold light as it nears, the
 * moon's fire on entry, Proxima's flash and CME, the aurora) is drawn as a veil dome round the
 * camera, and the convergence views as pillars over each weapon's spot, threads to the mark and
 * the ring. Without a shader pack it is drawn in the world pass from CometRenderer.render, since
 * HalleyClient registers no END_MAIN listener for the sky; with one it is painted at the frame's
 * start and handed to the pack's pass.
 */
public final class HalleySky {
    /** Inside the far plane at any render distance, outside most of what the camera looks at. */
    private static final double VEIL_RADIUS = 180.0;

    /**
     * Built by dome() on the first draw that has light, then reused until release.
     */
    private static final DynamicMesh VEIL = new DynamicMesh("SA sky veil");
    /**
     * Refilled by every build.
     */
    private static final DynamicMesh VIEWS = new DynamicMesh("SA convergence views");
    /**
     * True once the dome is on the GPU; release clears it so the next draw uploads again.
     */
    private static boolean veilReady;
    /**
     * True only between a successful build and the draw that uses it.
     */
    private static boolean viewsReady;
    /**
     * The camera position the views mesh was built around; draw shifts the mesh to the current
     * eye.
     */
    private static class_243 builtAt = class_243.field_1353;

    private static int tint;
    /**
     * The sum of this frame's lights, capped at 1.
     */
    private static float strength;
    /**
     * The largest single light this frame; its colour becomes the tint.
     */
    private static float strongest;
    private static float flash;
    /**
     * NaN means no known deck, and then nothing counts as behind the clouds.
     */
    private static double clouds = Double.NaN;
    private static double eyeY;

    private HalleySky() {}

    /** This frame's tint, flash and cloud deck from the running strikes. */
    public static void update(float partial) {
        // Reset before the world check, so with no world there is no tint, flash or deck.
        tint = 0;
        strength = strongest = flash = 0f;
        clouds = Double.NaN;
        if (class_310.method_1551().field_1687 == null) return;
        class_243 eye = Gfx.eye();
        eyeY = eye.field_1351;
        // A working sky pass knows the deck best; the stub one never does, so the film's reckoning.
        clouds = SkyPass.broken() ? FilmLand.cloudHeight() : SkyPass.clouds(eye);
        if (Gfx.shows(FilmView.HALLEY)) {
            for (HalleyFx fx : HalleyFx.active()) {
                double t = fx.time(partial);
                // Cold light over the fall's last 120 ticks, gone a few seconds after the crater.
                double near = Gfx.clamp((t - HalleyPlan.FALL + 120.0) / 120.0) * (1.0 - Gfx.clamp((t - fx.plan.impact) / 60.0));
                // Squared, so the light builds slowly, then fast: halfway through the 120-tick
                // ramp it is 0.3 × 0.25 = 0.075.
                light(0xBFD8FF, 0.3 * near * near);
                // The largest flash across all effects wins.
                flash = Math.max(flash, (float) pulse(t, HalleyPlan.FALL, 10.0));
            }
        }
        if (Gfx.shows(FilmView.LUNA)) {
            for (MoonFx fx : MoonFx.active()) {
                double t = fx.time(partial);
                // The moon's fire over the last 160 ticks of the fall, settling with the dust.
                double near = Gfx.clamp((t - MoonPlan.CONTACT + 160.0) / 160.0) * (1.0 - Gfx.clamp((t - MoonPlan.CONTACT) / 80.0));
                light(0xFF9A5C, 0.35 * near * near);
                flash = Math.max(flash, (float) pulse(t, MoonPlan.CONTACT, 12.0));
            }
        }
        if (Gfx.shows(FilmView.PROXIMA)) {
            for (ProximaFx fx : ProximaFx.active()) {
                double t = fx.time(partial);
                // The burst is 1 at the flash tick, giving a light of 0.8; 14 ticks later that
                // light is about 0.29.
                double burst = pulse(t, ProximaFx.FLASH, 14.0);
                light(0xFFF4E8, 0.8 * burst);
                flash = Math.max(flash, (float) burst);
                if (fx.plan.params.cme()) light(0xFF5038, 0.45 * pulse(t, ProximaPlan.IMPACT, 40.0));
            }
            // A constant faint light while auroras run, added on top of any strike.
            if (ProximaFx.auroras()) light(0x3CFFA0, 0.12);
        }
    }

    /** Adds a light to the tint: strengths add up to 1, the strongest one gives the colour. */
    private static void light(int rgb, double amount) {
        // Zero and negative amounts neither add strength nor compete for the colour.
        if (amount <= 0.0) return;
        strength = (float) Math.min(1.0, strength + amount);
        // Strictly greater, so on a tie the first light added keeps the colour; the order of the
        // checks in update decides equal cases.
        if (amount > strongest) {
            strongest = (float) amount;
            tint = rgb;
        }
    }

    public static int tint() {
        return tint;
    }

    public static float strength() {
        return strength;
    }

    public static float flash() {
        return flash;
    }

    /** Whether the cloud deck lies between the camera and the point. */
    public static boolean behindClouds(class_243 point) {
        // True when the camera and the point are on opposite sides of the deck height. A point
        // exactly at the deck counts as above it.
        return !Double.isNaN(clouds) && (eyeY < clouds) != (point.field_1351 < clouds);
    }

    /** The world-pass sky, without a shader pack. */
    public static void render(WorldRenderContext context) {
        if (ShaderPacks.active() || class_310.method_1551().field_1687 == null) return;
        // The views are built here from HalleyFx's partial, right before they are drawn.
        build(HalleyFx.framePartial());
        draw(false);
    }

    /** With a shader pack: builds the frame's sky ahead of the pack's pass. */
    public static void paint(float partial) {
        build(partial);
    }

    public static void submitForShaderPack(WorldRenderContext context) {
        if (!ShaderPacks.active() || class_310.method_1551().field_1687 == null) return;
        draw(true);
    }

    public static void release() {
        VEIL.close();
        VIEWS.close();
        veilReady = false;
        viewsReady = false;
    }

    private static void build(float partial) {
        // Cleared first, so an early return leaves nothing stale to draw.
        viewsReady = false;
        builtAt = Gfx.eye();
        if (!Gfx.shows(FilmView.CONVERGENCE)) return;
        List<ConvergenceView.View> running = ConvergenceView.running();
        if (running.isEmpty()) return;
        class_287 builder = Gfx.begin();
        for (ConvergenceView.View view : running) {
            float p = view.progress(partial);
            // Up over the first quarter of the wait, down over the keep after the hit.
            double after = (p - 1.0) * Math.max(1L, view.hitAt() - view.start());
            // The wait is taken as at least one tick, so a view with its hit at its start still
            // fades. Example: with 80 ticks from start to hit and p = 1.25, the view is 20 ticks
            // past the hit, so fade is 1 - 20 / KEEP.
            float fade = (float) (Gfx.clamp(p * 4.0) * (1.0 - Gfx.clamp(after / ConvergenceView.KEEP)));
            // Pillars and the mark's glow brighten from 0.3 to full as p goes from 0 to 1; the
            // threads use fade alone.
            float lit = fade * (0.3f + 0.7f * Math.min(1f, Math.max(0f, p)));
            class_243 mark = view.target().method_1020(builtAt);
            double reach = 0.0;
            for (int i = 0; i < view.points().length; i++) {
                class_243 spot = view.points()[i].method_1020(builtAt);
                // With no colours every weapon is white; with fewer colours than points, the last
                // colour repeats.
                int rgb = view.colors().length == 0 ? 0xFFFFFF : view.colors()[Math.min(i, view.colors().length - 1)];
                // A 96-block pillar goes straight up from each weapon's spot.
                Gfx.band(builder, new class_243[]{spot, spot.method_1031(0.0, 96.0, 0.0)}, 1.2, rgb, lit);
                // A thread runs from the spot to the mark, 0.3 above both.
                Gfx.band(builder, new class_243[]{spot.method_1031(0.0, 0.3, 0.0), mark.method_1031(0.0, 0.3, 0.0)}, 0.5, rgb, fade * 0.6f);
                // reach ends as the farthest horizontal distance from the mark to any spot, and
                // becomes the ring's radius.
                reach = Math.max(reach, Math.hypot(spot.field_1352 - mark.field_1352, spot.field_1350 - mark.field_1350));
            }
            // The ring needs more than half a block of reach and has 96 segments.
            if (view.ring() && reach > 0.5) Gfx.band(builder, Gfx.circle(mark.method_1031(0.0, 0.3, 0.0), reach, 96), 0.8, 0xFFFFFF, fade * 0.5f);
            // The mark's glow grows from 6 to 16 blocks across as p reaches 1.
            Gfx.glow(builder, mark.method_1031(0.0, 1.0, 0.0), 6.0 + 10.0 * Math.min(1f, p), 0xFFFFFF, lit);
        }
        class_9801 mesh = builder.method_60794();
        // The views are drawn only if the upload took.
        viewsReady = mesh != null && VIEWS.upload(mesh);
    }

    private static void draw(boolean pack) {
        float time = Gfx.clock();
        // Near-zero strengths skip the veil altogether.
        if (strength > 0.003f) {
            // A failed upload is tried again on the next draw.
            if (!veilReady) veilReady = VEIL.upload(dome());
            // The tint's colour bytes become 0..1 channels, with strength in the fourth. For
            // example, 0xFF9A5C at strength 0.35 gives (1.0, 0.604, 0.361, 0.35).
            Gfx.draw(VEIL, pack, Gfx.ADDITIVE, Gfx.TINT, new Matrix4f(), class_243.field_1353,
                new Vector4f((tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f, (tint & 255) / 255f, strength), time);
        }
        if (viewsReady) {
            // Built where the camera was then, moved to where it is now.
            class_243 off = builtAt.method_1020(Gfx.eye());
            // The model translation moves the mesh by how far the eye has moved, and the eye in
            // mesh space is that offset negated.
            Gfx.draw(VIEWS, pack, Gfx.ADDITIVE, Gfx.BAND,
                new Matrix4f().translation((float) off.field_1352, (float) off.field_1351, (float) off.field_1350),
                off.method_1021(-1.0), new Vector4f(1.6f, 3.0f, 0f, 0f), time);
            // Cleared after drawing, so each build is drawn once, and a frame without a new build
            // draws no views.
            viewsReady = false;
        }
    }

    /**
     * The veil: a dome round the camera from just under the horizon to the zenith, brightest at
     * the horizon. Drawn round the camera wherever it is, so it is built once.
     */
    private static class_9801 dome() {
        class_287 builder = Gfx.begin();
        int stacks = 8;
        int slices = 32;
        for (int i = 0; i < stacks; i++) {
            for (int j = 0; j < slices; j++) {
                int[][] corners = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int[] c : corners) {
                    // up runs from -0.2 at the lowest ring to 1.0 at the top, so the dome starts
                    // just under the horizon.
                    double up = -0.2 + 1.2 * c[0] / stacks;
                    double a = c[1] / (double) slices * Math.PI * 2.0;
                    // The horizontal radius of the unit sphere at this height, so every point lies
                    // on a sphere of radius VEIL_RADIUS.
                    double level = Math.sqrt(Math.max(0.0, 1.0 - up * up));
                    class_243 n = new class_243(Math.cos(a) * level, up, Math.sin(a) * level);
                    // Alpha is 1 at and below the horizon and falls to 0.25 at the zenith. The
                    // normal points inward, towards the camera.
                    ProximaCosmos.vertex(builder, n.method_1021(VEIL_RADIUS), c[1] / (float) slices, c[0] / (float) stacks, 0xFFFFFF,
                        (float) (1.0 - 0.75 * Math.max(0.0, up)), n.method_1021(-1.0));
                }
            }
        }
        return builder.method_60800();
    }

    private static double pulse(double t, double at, double decay) {
        // Zero before the moment and 1 at it, then exponential decay: one decay time later it is
        // about 0.37.
        return t < at ? 0.0 : Math.exp(-(t - at) / decay);
    }
}
