/*
 * Renders SA-04's film scenes as 3D geometry on the GPU. Each frame, render turns film time into a
 * camera path across the film's cuts and packs the view, projection, eye and facing vectors into a
 * Pass. It then draws either the Earth scene or the star scene through one shared ProximaRender.
 * Every draw runs the same way: fill a fresh immediate builder, call set() to choose the shader
 * mode and parameters, then draw(). The blend mode, the warp strength and the last camera heading
 * are static state that persists between calls, so their order matters. renderSky draws the same
 * gate into the live world sky. Sphere meshes stay cached until release().
 */
package dev.ss05.halley.client.proxima;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.ProximaPlan;
import dev.ss05.halley.client.ConvergenceView;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.Gfx;
import dev.ss05.halley.client.render.ShaderPacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1041;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * SA-04's film scenes: the shell around the star, the lens and its bolt, and the arrival back at Earth.
 */
public final class ProximaCosmos {

    private ProximaCosmos() {
    }

    /** Shader modes. */
    private static final int BACKDROP = 0;
    private static final int STAR = 1;
    private static final int PANEL = 2;
    private static final int GLOW = 3;
    private static final int BAND = 4;
    private static final int EARTH = 5;
    private static final int CLOUDS = 6;
    private static final int AIR = 7;
    private static final int GATE_DISC = 8;
    private static final int SOLID = 10;
    private static final int TILE = 11;

    /**
     * Radius of the panel shell. The star mesh has radius 1, so the shell floats 0.55 above its
     * surface.
     */
    private static final double SHELL = 1.55;
    /** Warp streak strength handed to the backdrop, 0..1. */
    private static double warp;

    /**
     * Position of the Earth-scene gate in units where Earth's radius is 1. Its length is about
     * 2.28, so it hangs well clear of the planet.
     */
    private static final class_243 GATE = new class_243(0.62, 0.46, 2.15);
    /**
     * Start of the beam in the Earth scene: a point 30 units out from the gate along a fixed
     * direction.
     */
    private static final class_243 BEAM_FROM = GATE.method_1019(new class_243(1.5, 1.7, 0.2).method_1029().method_1021(30.0));
    /** The spot on Earth the camera leaves from and the beam lands on. */
    private static final class_243 SPOT = new class_243(-0.62, 0.62, 0.48).method_1029();

    /** Cut times in seconds, 20 ticks per second. */
    private static final double T_ORBIT = 59.0 / 20.0;
    /**
     * render compares film ticks against these times multiplied by 20, which gives back the tick
     * counts (T_WARP*20 = 100). The orbit climb runs from 2.95 s to 5.0 s, the warp pull-out from
     * 5.0 s to 6.2 s, the approach to the iris until 8.6 s, and the lens close-up from 10.8 s. The
     * Earth scene starts at 15.5 s.
     */
    private static final double T_WARP = 100.0 / 20.0;
    private static final double T_SPACE = 124.0 / 20.0;
    private static final double T_IRIS = 172.0 / 20.0;
    private static final double T_LENS = 216.0 / 20.0;
    private static final double T_EARTH = 310.0 / 20.0;
    /**
     * Charging starts at 11.5 s. FIRE comes exactly 3 s later, and the /3.0 ramps in proxima,
     * skyGate and shake rely on that span: they reach 1 right at FIRE.
     */
    private static final double POWER = 230.0 / 20.0;
    private static final double FIRE = 14.5;
    /**
     * 14.65 s, which is 0.15 s after FIRE. From this moment the camera rides with the bolt head
     * instead of watching the lens.
     */
    private static final double FOLLOW = 293.0 / 20.0;
    /**
     * Speed of the bolt head along AXIS, in units per second after FIRE. The follow camera and the
     * bolt drawing both use LENS_CENTRE + AXIS·(t−FIRE)·SPEED, so they stay locked together.
     */
    private static final double SPEED = 26.0;
    /**
     * 16.25 s, which is T_EARTH + 0.75. At this moment the gate disc starts to light and the
     * incoming beam reaches the gate.
     */
    private static final double CATCH = 16.25;
    /**
     * 17.0 s, which is 16.4 + 0.6. The refocused beam's reach ramp (16.4 s over 0.6 s) completes
     * here, and this is when the landing glow and shock ring fire.
     */
    private static final double LANDS = 17.0;
    private static final double SKY_GATE_RADIUS = 70.0;
    /**
     * About 205.9. The gate is modelled with a ring radius of 0.34, and this scale turns that into
     * a radius of 70 world units in the sky.
     */
    private static final double SKY_SCALE = SKY_GATE_RADIUS / 0.34;
    private static final double T_FLASH = ProximaFx.FLASH / 20.0;

    // ===== lifecycle =====

    /** Film ticks in which this scene draws. */
    public static boolean covers(float tick) { return tick >= 59 && tick < ProximaFx.FLASH; }

    /** Camera height above the surface for orbit progress q: 0.5·4.2^q. */
    public static double altitude(double q) { return 0.5 * Math.pow(4.2, q); }

    /**
     * Draws the far gate into the world's own sky. It runs only while an effect is active, the
     * plan is not natural, the film does not cover the screen (or a convergence view is showing),
     * and t lies between POWER−1 and T_FLASH+0.5. All geometry is built in a unit model space and
     * is scaled by SKY_SCALE around the gate.
     */
    public static void renderSky(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        // With no active effect there is no film time to follow. getLast means the most recently
        // added effect drives the sky.
        if (client.field_1687 == null || ProximaFx.active().isEmpty()) return;
        if (!FilmView.shows(4)) return;
        ProximaFx fx = ProximaFx.active().getLast();
        float partial = client.method_61966().method_60637(true);
        // Film time arrives in ticks and is converted to seconds, which is the unit every timing
        // constant in this class uses.
        double t = fx.time(partial) / 20.0;
        // The film overlay already shows the gate once its weight is above one half. The sky copy
        // draws only below that weight or during a convergence view.
        if (fx.plan.params.natural() || (fx.filmWeight() > 0.5f && !ConvergenceView.any())
            || t < POWER - 1.0 || t > T_FLASH + 0.5) return;
        // The far gate drawn into the world sky while the film does not cover the screen.
        class_243 gate = gatePosition(fx.plan);
        class_4184 camera = client.field_1773.method_19418();
        class_243 eye = camera.method_71156();
        // The translation is relative to the eye so that large world coordinates cancel before the
        // float conversion. The scale then makes one model unit equal SKY_SCALE world units.
        Matrix4f model = new Matrix4f().translate((float) (gate.field_1352 - eye.field_1352), (float) (gate.field_1351 - eye.field_1351),
            (float) (gate.field_1350 - eye.field_1350)).scale((float) SKY_SCALE);
        // Gfx.viewRotation supplies only the camera's rotation. The translation already sits in
        // the model matrix.
        Matrix4f view = Gfx.viewRotation().mul(model);
        Vector3f left = new Vector3f(camera.method_35689());
        Vector3f up = new Vector3f(camera.method_19336());
        // The eye is moved into the gate's unit model space, so band and glow can face the camera
        // there. right is the negated left vector, and the game's projection buffer is reused
        // instead of a film perspective.
        Pass pass = new Pass(view, RenderSystem.getProjectionMatrixBuffer(), eye.method_1020(gate).method_1021(1.0 / SKY_SCALE),
            new class_243(-left.x, -left.y, -left.z), new class_243(up.x, up.y, up.z), (float) t);
        // With a shader pack active the sky gate is skipped entirely. The Pass built above goes
        // unused in that case.
        if (ShaderPacks.active()) return;
        // The world variant of begin is used here, not beginFilm, because this draws into the
        // game's frame and not into the film's own target.
        shader.beginWorld();
        skyGate(shader, pass, t, fx.plan.target.method_1020(gate).method_1021(1.0 / SKY_SCALE));
    }

    /**
     * Places the sky gate from the plan. The gate sits 180 units out horizontally, on the side
     * opposite the plan's front direction, and 360 units above the target. Only the horizontal
     * part of that direction is kept.
     */
    public static class_243 gatePosition(ProximaPlan plan) {
        class_243 from = plan.frontDirection().method_1021(-1.0);
        class_243 flat = new class_243(from.field_1352, 0.0, from.field_1350);
        // If the front direction is almost vertical, its horizontal part is near zero and cannot
        // be normalised. In that case +z is used as a fixed fallback.
        flat = flat.method_1027() < 1.0e-6 ? new class_243(0.0, 0.0, 1.0) : flat.method_1029();
        return plan.target.method_1019(flat.method_1021(180.0)).method_1031(0.0, 360.0, 0.0);
    }

    /**
     * Draws the sky gate in unit model space: 16 seam plates that unfold, the glowing ring, the
     * disc, the incoming beam with its bolt, and a flash when the lens forms. The Earth scene
     * draws the same gate at a size factor of 0.42 and keyed to T_EARTH, while this copy keys its
     * opening to T_LENS.
     */
    private static void skyGate(ProximaRender shader, Pass pass, double t, class_243 ground) {
        // The gate starts opening 0.35 s after T_LENS and is fully open 0.6 s later, at
        // T_LENS+0.95.
        double open = smooth((t - T_LENS - 0.35) / 0.6);
        // Charge climbs linearly from 0 at POWER to 1 at FIRE (POWER+3 s). It brightens the ring
        // and raises its band intensity from 1.3 up to 3.0.
        double charge = clamp((t - POWER) / 3.0);
        // Builds a basis where z points from the gate toward the ground target. x and y span the
        // gate's face, and the ring and the plates are laid out in that face.
        class_243 z = ground.method_1029();
        class_243 x = UP.method_1036(z).method_1029();
        class_243 y = z.method_1036(x).method_1029();
        // Slow rotation of the plate ring, 0.15 radians per second.
        double spin = t * 0.15;
        opaque();
        set(shader, pass, SOLID, 0.0F, 0.0F, 0.0F, 0.0F);
        class_287 builder = begin(VertexFormat.class_5596.field_27382);
        // Holds the top edge of each plate so that the glowing seams can be drawn in a separate
        // additive pass after the opaque plates. Plates that have not grown yet stay null.
        class_243[][] seamLines = new class_243[16][];
        for (int i = 0; i < 16; i++) {
            // Each plate starts 0.02 s after the previous one. Plate 15 therefore begins growing
            // 0.4 s after T_LENS and is full-size 0.3 s later.
            double grow = smooth((t - T_LENS - 0.1 - i * 0.02) / 0.3);
            if (grow <= 0.001) continue;
            double a = i / 16.0 * Math.PI * 2.0 + spin;
            class_243 out = x.method_1021(Math.cos(a)).method_1019(y.method_1021(Math.sin(a)));
            class_243 along = y.method_1021(Math.cos(a)).method_1020(x.method_1021(Math.sin(a)));
            // While the gate is closed, each plate is tilted 1.4 radians toward −z. The tilt falls
            // to zero as open reaches 1, which makes the plates lie flat in the gate's face.
            double fold = (1.0 - open) * 1.4;
            class_243 radial = out.method_1021(Math.cos(fold)).method_1019(z.method_1021(-Math.sin(fold)));
            // Plates sit 0.51 from the centre while the gate is closed and move in to 0.39 once it
            // is open, just outside the 0.34 ring.
            class_243 centre = out.method_1021(0.39 + 0.12 * (1.0 - open));
            class_243 hx = radial.method_1021(0.065 * grow);
            class_243 hy = along.method_1021(0.025 * grow);
            class_243 n = radial.method_1036(along).method_1029();
            vertex(builder, centre.method_1020(hx).method_1020(hy), 0, 0, 0x1C1A1F, 1, n);
            vertex(builder, centre.method_1019(hx).method_1020(hy), 1, 0, 0x1C1A1F, 1, n);
            vertex(builder, centre.method_1019(hx).method_1019(hy), 1, 1, 0x1C1A1F, 1, n);
            vertex(builder, centre.method_1020(hx).method_1019(hy), 0, 1, 0x1C1A1F, 1, n);
            seamLines[i] = new class_243[]{centre.method_1020(hx).method_1020(hy), centre.method_1019(hx).method_1020(hy)};
        }
        draw(shader, pass, builder);
        // The seams, ring and beam add light, so the blend mode changes after the opaque plates
        // are drawn. It stays additive for the rest of this method.
        additive();
        builder = begin(VertexFormat.class_5596.field_27382);
        for (class_243[] line : seamLines) if (line != null) band(builder, pass, line, 0.006, 0xFF6090, 1.0f, 1.0);
        // The ring is a 128-segment circle with radius 0.34. Once the gate is open, its alpha goes
        // from 0.55 with no charge up to 1.0 at full charge.
        band(builder, pass, circle(class_243.field_1353, x, y, 0.34, 128), 0.024, 0xFF4D80,
            (float) (open * (0.55 + 0.45 * charge)), 1.0);
        set(shader, pass, BAND, (float) (1.3 + 1.7 * charge), 0.0F, 0.0F, 0.0F);
        draw(shader, pass, builder);
        // The disc fades in over 0.25 s from CATCH and fades out between 0.2 s and 0.5 s after
        // T_FLASH. It is skipped while nearly invisible.
        double disc = smooth((t - CATCH) / 0.25) * (1.0 - smooth((t - T_FLASH - 0.2) / 0.3));
        if (disc > 0.002) {
            builder = begin(VertexFormat.class_5596.field_27382);
            double r = 0.33;
            vertex(builder, x.method_1021(-r).method_1020(y.method_1021(r)), -1, -1, 0xFFFFFF, 1, z);
            vertex(builder, x.method_1021(r).method_1020(y.method_1021(r)), 1, -1, 0xFFFFFF, 1, z);
            vertex(builder, x.method_1021(r).method_1019(y.method_1021(r)), 1, 1, 0xFFFFFF, 1, z);
            vertex(builder, x.method_1021(-r).method_1019(y.method_1021(r)), -1, 1, 0xFFFFFF, 1, z);
            set(shader, pass, GATE_DISC, (float) (0.6 * disc), 0.0F, 0.0F, 0.0F);
            draw(shader, pass, builder);
        }
        // Subtracting z places the beam's origin on the far side of the gate from the ground. It
        // then sits 30 model units out.
        class_243 from = x.method_1021(0.45).method_1019(y.method_1021(0.35)).method_1020(z).method_1029().method_1021(30.0);
        // The beam lives from 15.65 s to 16.85 s. arrive ramps from CATCH−0.55 to CATCH, and fade
        // falls from 1 to 0 between CATCH+0.3 and CATCH+0.6.
        if (t > 15.65 && t < 16.85) {
            double arrive = smooth((t - CATCH + 0.55) / 0.55);
            float fade = (float) (1.0 - smooth((t - CATCH - 0.3) / 0.3));
            class_243[] line = new class_243[25];
            // Point s lies at from·(1 − arrive·s/24). Point 0 stays at the origin of the beam, and
            // point 24 reaches the gate centre once arrive is 1.
            for (int s = 0; s <= 24; s++) line[s] = from.method_1021(1.0 - arrive * s / 24.0);
            builder = begin(VertexFormat.class_5596.field_27382);
            band(builder, pass, line, 0.12, 0xB31A33, fade, 1.0);
            band(builder, pass, line, 0.03, 0xFFD5E6, fade, 1.0);
            set(shader, pass, BAND, 1.5F, 3.0F, 0.0F, 0.0F);
            draw(shader, pass, builder);
            // The bolt head rides on the beam's leading point. It travels toward the gate centre
            // and disappears after 16.3 s.
            if (t < 16.3) bolt(shader, pass, from.method_1021(1.0 - arrive), from.method_1021(-1.0).method_1029(), 0.35, t);
        }
        builder = begin(VertexFormat.class_5596.field_27382);
        // The flash is the product of a 0.3 s rise that ends at T_LENS and a 0.6 s fall that
        // starts there. It peaks at 1 exactly at T_LENS.
        double flash = smooth((t - T_LENS + 0.3) / 0.3) * (1.0 - smooth((t - T_LENS) / 0.6));
        glow(builder, pass, class_243.field_1353, 1.2, 0xFFE6EE, (float) flash);
        set(shader, pass, GLOW, 1.6F, 0.0F, 0.0F, 0.0F);
        draw(shader, pass, builder);
    }

    /**
     * View matrix, projection slice, eye position in the same space as the geometry, and the
     * camera's right and up vectors, which band and glow use to face the camera. time is in
     * seconds.
     */
    public record Pass(Matrix4f view, GpuBufferSlice proj, class_243 eye, class_243 right, class_243 up, float time) {
    }

    // ===== per-frame entry =====

    public static void render(class_332 graphics, ProximaFx fx, float partial) {
        ProximaRender shader = ProximaCosmos.shader;
        // Film time in ticks. The NaN check below treats an effect without film time as nothing to
        // draw.
        float ct = fx.filmTime(partial);
        // Draws only inside the ticks covered by this scene and only while the film holds most of
        // the screen. Below a weight of one half, renderSky shows the gate instead.
        if (Float.isNaN(ct) || !covers(ct) || fx.filmWeight() <= 0.5f) return;
        double t = ct / 20.0;
        // Clears the warp strength each frame. Only the orbit, warp, iris and follow branches set
        // it, and backdrop reads it later in this same frame.
        warp = 0.0;

        // One camera path across the film's cuts.
        class_243 eye;
        class_243 look;
        double fov;
        double near = 0.01;
        double far = 2000.0;
        boolean earthScene = true;
        // Orbit climb: the camera rises above SPOT from altitude 0.5 (q=0) to 2.1 (q=1). Meanwhile
        // the look target sinks from the spot toward Earth's centre, and the very small near plane
        // lets the surface come close.
        if (ct < T_WARP * 20) {
            earthScene = true;
            double q = clamp((t - T_ORBIT) / (T_WARP - T_ORBIT));
            double alt = altitude(q);
            eye = SPOT.method_1021(1.0 + alt).method_1019(new class_243(0.06, -0.03, 0.05).method_1021(alt));
            // smooth(q·1.25) saturates at q=0.8, so the look target reaches the centre before the
            // climb ends.
            look = SPOT.method_1021(1.0 - smooth(q * 1.25));
            fov = lerp(62.0, 42.0, smooth(q));
            near = 0.0005;
            far = 200.0;
        } else if (ct < T_SPACE * 20) {
            earthScene = true;
            double w = clamp((t - T_WARP) / (T_SPACE - T_WARP));
            double alt = altitude(1.0);
            class_243 end = SPOT.method_1021(1.0 + alt).method_1019(new class_243(0.06, -0.03, 0.05).method_1021(alt));
            // Distance grows as alt·e^(6.5w²). At w=1 that is about 2.1·665 ≈ 1397, so the eye
            // ends roughly 451 times further out than at the cut.
            double out = alt * Math.exp(6.5 * w * w);
            eye = end.method_1021((1.0 + out) / (1.0 + alt));
            look = class_243.field_1353;
            fov = lerp(42.0, 64.0, smooth(w));
            // Near and far grow with the distance so that depth precision holds. At w=1, near is
            // about 0.70 and far is about 5591.
            near = 0.0005 * (1.0 + out);
            far = Math.max(200.0, 4.0 * (1.0 + out));
            // Streaks begin at w=0.15 and are full from w=0.75 on.
            warp = smooth((w - 0.15) / 0.6);
        } else if (ct < T_EARTH * 20) {
            earthScene = false;
            // Iris approach around the star: the radius eases from 46 to 7.2 with a cubic
            // ease-out, and the height drops from 5 to 1. At e=0.5, in=0.875 and r≈12.05. The warp
            // left over from the pull-out fades within the first 30% of this cut.
            if (ct < T_IRIS * 20) {
                double e = clamp((t - T_SPACE) / (T_IRIS - T_SPACE));
                double in = 1.0 - Math.pow(1.0 - e, 3.0);
                double a = lerp(-0.35, 0.15, smooth(e));
                double r = lerp(46.0, 7.2, in);
                eye = new class_243(Math.sin(a) * r, lerp(5.0, 1.0, in), Math.cos(a) * r);
                look = class_243.field_1353;
                fov = lerp(40.0, 36.0, e);
                warp = 1.0 - smooth(e / 0.3);
            } else if (ct < T_LENS * 20) {
                // Lens assembly: the camera slides in along AXIS from 6.2 to 4.7 with a small
                // sideways offset, looking at the star.
                double e = smooth((t - T_IRIS) / (T_LENS - T_IRIS));
                eye = AXIS.method_1021(lerp(6.2, 4.7, e))
                    .method_1031(lerp(0.4, 0.15, e), 0.1, 0.0);
                look = class_243.field_1353;
                fov = 38.0;
            } else if (t < FOLLOW) {
                double e = smooth((t - T_LENS) / (FIRE - T_LENS));
                class_243 side = AXIS.method_1036(UP).method_1029();
                eye = AXIS.method_1021(lerp(3.4, 3.1, e)).method_1019(side.method_1021(lerp(4.0, 3.0, e)))
                    .method_1031(0.0, lerp(0.9, 0.55, e), 0.0);
                look = AXIS.method_1021(lerp(2.6, 2.35, e));
                fov = lerp(48.0, 40.0, e);
            } else {
                // Follow shot: head matches the bolt's head in proxima. The eye trails 2.6 behind
                // it, closing to 1.7 within 0.4 s, and sits offset to the side and above.
                class_243 head = LENS_CENTRE.method_1019(AXIS.method_1021((t - FIRE) * SPEED));
                class_243 side = AXIS.method_1036(UP).method_1029();
                class_243 lift = side.method_1036(AXIS).method_1029();
                double k = smooth((t - FOLLOW) / 0.4);
                eye = head.method_1020(AXIS.method_1021(lerp(2.6, 1.7, k)))
                    .method_1019(side.method_1021(0.9)).method_1019(lift.method_1021(0.35));
                look = head.method_1019(AXIS.method_1021(0.6));
                fov = lerp(62.0, 52.0, k);
                warp = 0.3;
            }
        } else {
            earthScene = true;
            double e = smooth((t - T_EARTH) / 2.0);
            eye = new class_243(lerp(1.15, 1.0, e), lerp(0.62, 0.55, e), lerp(3.4, 3.15, e));
            look = new class_243(0.22, 0.24, 0.9);
            fov = lerp(44.0, 40.0, e);
            near = 0.001;
            far = 400.0;
        }

        // Shake jitters only the look target, scaled by the distance to it.
        double shake = shake(t);
        if (shake > 0.001) {
            class_243 ahead = look.method_1020(eye);
            class_243 across = ahead.method_1029().method_1036(UP).method_1029();
            class_243 upward = across.method_1036(ahead.method_1029());
            double jx = Math.sin(t * 71) + 0.6 * Math.sin(t * 113 + 1.3) + 0.3 * Math.sin(t * 197 + 4.1);
            double jy = Math.sin(t * 89 + 0.7) + 0.6 * Math.sin(t * 131 + 2.1) + 0.3 * Math.sin(t * 173 + 0.4);
            // Scaling the offset by the distance to the look target keeps the angular jitter the
            // same at any range. At shake 1 and a distance of 10 units the target moves up to
            // about 0.19.
            look = look.method_1019(across.method_1021(jx * shake * ahead.method_1033() * 0.008))
                .method_1019(upward.method_1021(jy * shake * ahead.method_1033() * 0.008));
        }

        // The film uses its own perspective, not the game's projection.
        class_310 client = class_310.method_1551();
        class_1041 win = client.method_22683();
        // Height is clamped to at least 1 so that a zero-height window cannot divide by zero.
        float aspect = win.method_4489() / (float) Math.max(1, win.method_4506());
        Matrix4f proj = new Matrix4f().perspective((float) Math.toRadians(fov), aspect, (float) near, (float) far);
        Matrix4f view = new Matrix4f().lookAt((float) eye.field_1352, (float) eye.field_1351, (float) eye.field_1350,
            (float) look.field_1352, (float) look.field_1351, (float) look.field_1350, 0, 1, 0);
        class_243 forward = look.method_1020(eye).method_1029();
        // Stored for backdrop, which runs later this frame inside earth or proxima. It must be set
        // before either of them is called.
        heading = forward;
        class_243 right = forward.method_1036(UP).method_1029();
        // up is built from right and forward so that the three form a right-handed camera basis
        // for camera-facing quads.
        Pass pass = new Pass(view, shader.projection(proj), eye, right, right.method_1036(forward).method_1029(),
            (float) t);

        // Must come before any draw in this frame. present then composites the finished film image
        // onto the GUI.
        shader.beginFilm(win.method_4489(), win.method_4506());
        if (earthScene) earth(shader, pass, t);
        else proxima(shader, pass, t);
        shader.present(graphics);
    }

    // ===== the orrery =====

    private static void proxima(ProximaRender shader, Pass pass, double t) {
        // The shell opens from 0.25 s after T_IRIS over 1.7 s, until about 10.55 s.
        double open = smooth((t - T_IRIS - 0.25) / 1.7);
        // 1 at the instant of FIRE, then decaying with a 0.35 s time constant. Before FIRE it is
        // 0.
        double fire = pulse(t, FIRE, 0.35);
        // Charge climbs over three seconds from POWER; the beat quickens with it.
        double drawn = clamp((t - POWER) / 3.0);
        // The phase in cycles is x² + 2x, with x = t−POWER and drawn = x/3, so the rate is 2x+2.
        // The beat quickens from 2 Hz at POWER to 8 Hz at FIRE.
        double beat = t > POWER && t < FIRE ? 0.5 + 0.5 * Math.sin(2.0 * Math.PI
            * (3.0 * (t - POWER) * drawn + 2.0 * (t - POWER))) : 0.0;

        // The backdrop draws first, with full nebula and stars. It sets its own blend mode, so
        // opaque() is needed afterwards for the star.
        backdrop(shader, pass, 1.0f, 1.0f);
        opaque();

        // ---- the sun ----
        set(shader, pass, STAR, (float) (2.2 * (1.0 - 0.3 * drawn
            * (1.0 - smooth((t - FIRE) / 0.6))) + fire), (float) t, 0, 0);
        // The star's brightness dips to 2.2·0.7 = 1.54 at full charge, recovers over 0.6 s after
        // FIRE, and the fire pulse is added on top.
        draw(shader, pass, starMesh());

        // ---- the shell, one continuous dissolve ----
        set(shader, pass, PANEL, 0, 0, 0, 0);
        class_287 builder = begin(VertexFormat.class_5596.field_27379);
        // 980 triangular panels. Those that have fully opened are skipped instead of being drawn
        // at zero size.
        for (int i = 0; i < PANELS.length; i++) {
            class_243[] f = PANELS[i];
            class_243 centre = f[0].method_1019(f[1]).method_1019(f[2]).method_1021(1.0 / 3.0);
            class_243 n = centre.method_1029();
            // Angle between the panel's outward direction and AXIS. The dot product is clamped to
            // [−1, 1] so that rounding cannot make acos return NaN.
            double angle = Math.acos(class_3532.method_15350(n.method_1026(AXIS), -1.0, 1.0));
            // Only panels within the cap around the axis open.
            double cap = 0.62;
            // The opening spreads outward from the axis. A panel on the axis is fully open at
            // open≈0.29, and one at the cap edge needs open=1.
            double o = angle < cap ? smooth((open * 1.4 - angle / cap) / 0.4) : 0.0;
            // A panel that is fully open is omitted.
            if (o > 0.999) continue;
            // Opening panels shrink and drift outward, away from the axis.
            class_243 tangent = n.method_1020(AXIS.method_1021(n.method_1026(AXIS)))
                .method_1031(0.0001, 0.0001, 0.0001).method_1029();
            // At rest a panel is scaled to 0.955 of its size, which leaves a visible gap to its
            // neighbours. As it opens it shrinks to nothing.
            double shrink = lerp(0.955, 0.0, o);
            class_243 lift = n.method_1021(o * 0.55).method_1019(tangent.method_1021(o * 0.5));
            // Barycentric uv; the panel seed rides in the red channel.
            float[][] bary = {{1, 0}, {0, 1}, {0, 0}};
            // nextFloat lies below 1, so the seed stays within 0..254 and fits the 8-bit red
            // channel that vertex unpacks.
            int seed = (int) (PANEL_SEED[i] * 255);
            for (int c = 0; c < 3; c++) {
                class_243 at = centre.method_1019(f[c].method_1020(centre).method_1021(shrink)).method_1019(lift);
                // Panels use the triangle topology, three vertices each, whereas the other
                // builders here emit quads.
                vertex(builder, at, bary[c][0], bary[c][1], seed << 16, 1.0f, n);
            }
        }
        draw(shader, pass, builder);

        // ---- the rings (two, counter-inclined, crossing as they do) ----
        class_243[][] rings = {ring(2.25, 1.25, 0.20, 0.0, t), ring(2.6, 1.9, -0.5, 0.4, t)};
        set(shader, pass, SOLID, 0, 0, 0, 0);
        builder = begin(VertexFormat.class_5596.field_27382);
        // The two rings are opaque dark bands, and the pulses are drawn over them later in
        // additive mode.
        band(builder, pass, rings[0], 0.028, 0x120F12, 1.0f, 1.0);
        band(builder, pass, rings[1], 0.018, 0x120F12, 1.0f, 1.0);
        // Beads riding along the rings.
        for (int i = 0; i < 160; i++) {
            // Even indices ride the inner ring forward at 0.08 rad/s, and odd indices ride the
            // outer ring backward at 0.05 rad/s.
            boolean outer = i % 2 == 1;
            double a = i / 160.0 * Math.PI * 4 + t * (outer ? -0.05 : 0.08);
            class_243 at = ringPoint(outer ? 2.6 : 2.25, outer ? 1.9 : 1.25, outer ? -0.5 : 0.2,
                outer ? 0.4 : 0.0, t, a);
            glow(builder, pass, at, 0.05, 0x59504F, 1.0f);
        }
        draw(shader, pass, builder);

        // ---- the lens, assembled from tiles flying in ----
        double gather = t < T_LENS ? -1.0 : (t - T_LENS) / 0.6;
        // Charge is 0 before POWER and jumps to 0.15 at POWER, then climbs to 1 by FIRE. The beat
        // modulates it between 0.8 and 1, and it fades out from 0.3 s to 0.7 s after FIRE.
        double charge = (0.15 + 0.85 * smooth(drawn)) * (t > POWER ? 1.0 : 0.0)
            * (0.8 + 0.2 * beat) * (1.0 - smooth((t - FIRE - 0.3) / 0.4));
        // gather is −1 before T_LENS, so tiles only appear once the lens cut starts.
        if (gather > 0.0) {
            set(shader, pass, TILE, (float) charge, 0, 0, 0);
            builder = begin(VertexFormat.class_5596.field_27379);
            class_243 u = AXIS.method_1036(UP).method_1029();
            class_243 v = u.method_1036(AXIS).method_1029();
            for (int i = 0; i < TILE_END.length; i++) {
                // Each tile needs its delay plus 0.55 of gather to land. The last ones arrive at
                // roughly gather 1.04, about 0.63 s after T_LENS.
                double k = smooth((gather - TILE_DELAY[i]) / 0.55);
                if (k <= 0.001) continue;
                // Tiles fly straight from their start points and bulge up to 0.4 along AXIS at
                // mid-flight.
                class_243 at = TILE_START[i].method_35590(TILE_END[i], k).method_1019(AXIS.method_1021(Math.sin(k * Math.PI) * 0.4));
                hexagon(builder, at, u, v, 0.105, AXIS);
            }
            draw(shader, pass, builder);
        }
        // Everything that follows adds light. Only bolt's nested draws run in between, and they
        // leave the blend mode as it is.
        additive();
        builder = begin(VertexFormat.class_5596.field_27382);
        // The star's inner and outer halos brighten as the shell opens. The lens glow grows with
        // charge and flares on fire.
        glow(builder, pass, class_243.field_1353, 4.4, 0xFF4A26, (float) (0.75 + 0.2 * open + 0.25 * fire));
        glow(builder, pass, class_243.field_1353, 11.0, 0xFF1F3A, (float) (0.28 + 0.15 * open));
        glow(builder, pass, LENS_CENTRE, 0.6 + 1.4 * charge + 1.2 * fire, 0xFFE6F0,
            (float) (charge * 0.6 + fire * 0.5));
        set(shader, pass, GLOW, 1.0f, 0, 0, 0);
        draw(shader, pass, builder);

        // ---- the prominences ----
        builder = begin(VertexFormat.class_5596.field_27382);
        // Each prominence is a quadratic Bézier over 33 points from PROMINENCES[i][0], bent toward
        // [1], to [2]. Its size breathes by ±8%.
        for (int i = 0; i < PROMINENCES.length; i++) {
            double phase = PROMINENCE_PHASE[i];
            double scale = 1.0 + 0.08 * Math.sin(t * 1.3 + phase);
            class_243[] arc = new class_243[33];
            for (int s = 0; s <= 32; s++) {
                double k = s / 32.0;
                class_243 a = PROMINENCES[i][0].method_1021((1 - k) * (1 - k))
                    .method_1019(PROMINENCES[i][1].method_1021(2 * k * (1 - k)))
                    .method_1019(PROMINENCES[i][2].method_1021(k * k));
                arc[s] = a.method_1021(scale);
            }
            band(builder, pass, arc, PROMINENCE_WIDTH[i] * scale, 0xFF431D,
                (float) (0.55 + 0.25 * Math.sin(t * 0.9 + phase)), 1.0);
        }
        set(shader, pass, BAND, 1.6f, 0, 0, 0);
        draw(shader, pass, builder);

        // ---- pulses running along each ring ----
        for (int r = 0; r < 2; r++) {
            builder = begin(VertexFormat.class_5596.field_27382);
            // The band's along-coordinate is divided by the circumference, so one lap of either
            // ring spans exactly 0..1. The third shader parameter gives the two rings different
            // pulse values, 90 and 140.
            double circumference = 2.0 * Math.PI * (r == 0 ? 2.25 : 2.6);
            band(builder, pass, rings[r], r == 0 ? 0.030 : 0.020, 0xFF8040, 1.0f,
                1.0 / circumference);
            set(shader, pass, BAND, 1.6f, 0, r == 0 ? 90f : 140f, 0);
            draw(shader, pass, builder);
        }
        // ---- the charge: streams from the sun into the lens ----
        if (t > POWER - 0.1 && t < FIRE + 0.1) {
            // Fades in over 0.3 s from 0.1 s before POWER and cuts out in the 0.1 s after FIRE,
            // which matches the bounds of the enclosing test.
            double on = smooth((t - POWER + 0.1) / 0.3) * (1.0 - smooth((t - FIRE) / 0.1));
            class_243 u = AXIS.method_1036(UP).method_1029();
            class_243 v = u.method_1036(AXIS).method_1029();
            // Four streams at the start of charging and twelve at full charge. The angle step is
            // 1/12 of a turn, so twelve streams ring the axis.
            int streams = 4 + (int) Math.floor(8.0 * drawn);
            class_243[][] arcs = new class_243[streams][];
            builder = begin(VertexFormat.class_5596.field_27382);
            for (int i = 0; i < streams; i++) {
                // The spin adds t·0.6, and i·0.3 staggers each stream.
                double a = i / 12.0 * Math.PI * 2 + t * 0.6 + i * 0.3;
                class_243 radial = u.method_1021(Math.cos(a)).method_1019(v.method_1021(Math.sin(a)));
                class_243 from = AXIS.method_1021(1.02).method_1019(radial.method_1021(0.30));
                class_243 to = LENS_CENTRE.method_1019(radial.method_1021(1.15));
                class_243 across = radial.method_1036(AXIS).method_1029();
                class_243[] arc = new class_243[21];
                for (int k = 0; k <= 20; k++) {
                    double q = k / 20.0;
                    double wobble = 0.05 * Math.sin(q * 11 + t * 19 + i * 1.7) * Math.sin(q * Math.PI);
                    arc[k] = from.method_35590(to, q).method_1019(radial.method_1021(Math.sin(q * Math.PI) * 0.4 + wobble))
                        .method_1019(across.method_1021(wobble));
                }
                arcs[i] = arc;
                band(builder, pass, arc, 0.0250 + 0.0350 * drawn, 0xFF8AC0, (float) (on * (0.45 + 0.5 * drawn)), 1.0);
            }
            set(shader, pass, BAND, 2.0f, 60.0f, 0, 0);
            draw(shader, pass, builder);
            builder = begin(VertexFormat.class_5596.field_27382);
            for (int i = 0; i < streams; i++) for (int m = 0; m < 4; m++) {
                // Four motes per stream cycle along the arc. The loop rate grows from 1.2 to 2.8
                // passes per second with charge.
                double q = (t * (1.2 + 1.6 * drawn) + m / 4.0 + i * 0.37) % 1.0;
                // Picks the arc segment for fraction q and interpolates inside it. min(19, …)
                // keeps at+1 within the 21 arc points.
                int at = Math.min(19, (int) (q * 20));
                class_243 mote = arcs[i][at].method_35590(arcs[i][at + 1], q * 20 - at);
                glow(builder, pass, mote, 0.070 + 0.0500 * drawn, 0xFFE6F2, (float) (on * Math.sin(q * Math.PI)));
            }
            // Sparks spiralling into the lens.
            for (int i = 0; i < 4; i++) {
                // Sparks spiral in from radius 1.35 to the lens centre, brightening as they close
                // in.
                double k = (t * (0.8 + 2.4 * drawn) + i / 4.0) % 1.0;
                class_243 at = LENS_CENTRE.method_1019(u.method_1021(Math.cos(i * 1.9 + t) * 1.35 * (1 - k)))
                    .method_1019(v.method_1021(Math.sin(i * 1.9 + t) * 1.35 * (1 - k)));
                glow(builder, pass, at, 0.06, 0xFFD0E4, (float) (on * k));
            }
            set(shader, pass, GLOW, 1.6f, 0, 0, 0);
            draw(shader, pass, builder);
            builder = begin(VertexFormat.class_5596.field_27382);
            for (int i = 0; i < 3; i++) {
                // Three rings contract from radius 1.35 toward 0.02, starting in step at POWER and
                // speeding up with charge.
                double k = ((t - POWER) * (0.9 + 2.6 * drawn) + i / 3.0) % 1.0;
                band(builder, pass, circle(LENS_CENTRE.method_1019(AXIS.method_1021(0.02)), u, v,
                    Math.max(0.02, 1.35 * (1 - k)), 96), 0.025 + 0.020 * drawn, 0xFFE0F0,
                    (float) (on * k * 0.9), 1.0);
            }
            // Short crackles across the lens, reshuffled 14 times a second.
            long frame = (long) Math.floor(t * 14);
            // From 3 crackles at the start of charging to 9 at full charge. The frame number seeds
            // a hash, so the set changes 14 times a second.
            for (int j = 0; j < 3 + (int) (6.0 * drawn); j++) {
                // Integer hash of frame and crackle index. a0 falls in 0..6.27 rad, r0 in
                // 0.20..1.09, and the end angle is offset by −0.40..+0.39 rad.
                long h = frame * 7919L + j * 104729L;
                double a0 = (h % 628) / 100.0;
                double r0 = 0.20 + (h / 628 % 90) / 100.0;
                double a1 = a0 + ((h / 7) % 80 - 40) / 100.0;
                class_243 pa = LENS_CENTRE.method_1019(AXIS.method_1021(0.03))
                    .method_1019(u.method_1021(Math.cos(a0) * r0)).method_1019(v.method_1021(Math.sin(a0) * r0));
                class_243 pb = LENS_CENTRE.method_1019(AXIS.method_1021(0.03))
                    .method_1019(u.method_1021(Math.cos(a1) * (r0 + 0.25))).method_1019(v.method_1021(Math.sin(a1) * (r0 + 0.25)));
                class_243 mid = pa.method_35590(pb, 0.5).method_1019(AXIS.method_1021(0.08));
                band(builder, pass, new class_243[]{pa, mid, pb}, 0.012, 0xFFF0F8,
                    (float) (on * (0.5 + 0.5 * drawn)), 1.0);
            }
            // A final ring collapses from radius 2.4 during the 0.3 s before FIRE.
            double last = smooth((t - FIRE + 0.3) / 0.3);
            if (last > 0.0) {
                band(builder, pass, circle(LENS_CENTRE.method_1019(AXIS.method_1021(0.02)), u, v,
                    Math.max(0.02, 2.4 * (1 - last)), 128), 0.05, 0xFFFFFF, (float) (last * on), 1.0);
            }
            set(shader, pass, BAND, 2.0f, 0, 0, 0);
            draw(shader, pass, builder);
        }

        // ---- the bolt ----
        if (t >= FIRE) {
            // The bolt draws from FIRE for the rest of this scene. Its head keeps moving with the
            // camera's follow formula.
            double since = t - FIRE;
            double on = smooth(since / 0.06);
            class_243 head = LENS_CENTRE.method_1019(AXIS.method_1021(since * SPEED));
            class_243[] line = new class_243[25];
            // 25 points from the lens to the head, so the beam stretches as the head travels.
            for (int k = 0; k <= 24; k++) line[k] = LENS_CENTRE.method_35590(head, k / 24.0);
            builder = begin(VertexFormat.class_5596.field_27382);
            // A wide dark red pass is drawn under a narrower bright core, each with its own
            // intensity.
            band(builder, pass, line, 0.20, 0xB31A33, (float) on, 1.0);
            set(shader, pass, BAND, 2.0f, 3.0f, 0, 0);
            draw(shader, pass, builder);
            builder = begin(VertexFormat.class_5596.field_27382);
            band(builder, pass, line, 0.055, 0xFFE0EE, (float) on, 1.0);
            set(shader, pass, BAND, 3.0f, 3.0f, 0, 0);
            draw(shader, pass, builder);
            builder = begin(VertexFormat.class_5596.field_27382);
            glow(builder, pass, LENS_CENTRE, 1.6 + 2.5 * fire, 0xFFD6E8, (float) (0.9 * fire));
            set(shader, pass, GLOW, 1.4f, 0, 0, 0);
            draw(shader, pass, builder);
            bolt(shader, pass, head, AXIS, 0.5, t);
        }
    }

    /**
     * Draws a bolt head moving along dir: two counter-phased helix strands, four trailing rings, a
     * stacked glow core and twelve shed sparks. size scales every length, so the same bolt serves
     * sizes 0.07 to 0.5. dir should be a unit vector.
     */
    private static void bolt(ProximaRender shader, Pass pass, class_243 head, class_243 dir, double size, double t) {
        // Crossing dir with UP fails when dir is almost vertical, so in that case the x axis is
        // used to build the side vector.
        class_243 u = dir.method_1036(Math.abs(dir.field_1351) < 0.9 ? UP : new class_243(1, 0, 0)).method_1029();
        class_243 v = dir.method_1036(u).method_1029();
        class_287 builder = begin(VertexFormat.class_5596.field_27382);
        for (int strand = 0; strand < 2; strand++) {
            class_243[] helix = new class_243[65];
            for (int k = 0; k <= 64; k++) {
                // The strands run 3.2·size back from the head.
                double back = k / 64.0 * 3.2 * size;
                // Strand radius widens from a quarter at the head to its full size·0.18 at the
                // tail.
                double r = size * 0.18 * (0.25 + 0.75 * k / 64.0);
                // The strands spin at 40 rad/s, and the second is offset by π to sit opposite the
                // first.
                double a = k * 0.28 - t * 40 + strand * Math.PI;
                helix[k] = head.method_1020(dir.method_1021(back)).method_1019(u.method_1021(Math.cos(a) * r)).method_1019(v.method_1021(Math.sin(a) * r));
            }
            band(builder, pass, helix, size * 0.04, 0xFF8AC0, 0.9f, 1.0);
        }
        // The rings it keeps folding up out of its own wake.
        for (int i = 0; i < 4; i++) {
            // Rings trail at 0.45, 1.0, 1.55 and 2.1 times size behind the head. They widen and
            // dim with distance.
            double back = (0.45 + i * 0.55) * size;
            band(builder, pass, circle(head.method_1020(dir.method_1021(back)), u, v, size * (0.12 + 0.17 * i), 48),
                size * 0.025, 0xFFB0D0, (float) (0.85 - 0.18 * i), 1.0);
        }
        set(shader, pass, BAND, 2.2f, 0, 0, 0);
        draw(shader, pass, builder);
        builder = begin(VertexFormat.class_5596.field_27382);
        // Six glows step back from the head, shrinking and dimming. Only the front one is pure
        // white.
        for (int i = 0; i < 6; i++) {
            glow(builder, pass, head.method_1020(dir.method_1021(i * 0.28 * size)), size * (0.6 - i * 0.08),
                i == 0 ? 0xFFFFFF : 0xFFC0DC, (float) (0.95 - i * 0.13));
        }
        glow(builder, pass, head, size * 1.8, 0xFF5A8C, 0.35f);
        // The sparks it sheds as it passes.
        for (int i = 0; i < 12; i++) {
            // Each spark's age cycles three times a second. As it ages it drifts back and out
            // while fading.
            double age = (t * 3.0 + i / 12.0) % 1.0;
            // About 2.4 radians between consecutive sparks spreads the twelve evenly around the
            // head.
            double a = i * 2.39996;
            class_243 at = head.method_1020(dir.method_1021((0.3 + 2.8 * age) * size))
                .method_1019(u.method_1021(Math.cos(a) * age * size * 0.7)).method_1019(v.method_1021(Math.sin(a) * age * size * 0.7));
            glow(builder, pass, at, size * 0.07, 0xFFD6E8, (float) (1.0 - age));
        }
        set(shader, pass, GLOW, 1.6f, 0, 0, 0);
        draw(shader, pass, builder);
    }

    // ===== the farewell at home =====

    /** Earth seen from orbit, with the gate above it and the beam coming down onto the spot. */
    private static void earth(ProximaRender shader, Pass pass, double t) {
        // A dimmer star field with no nebula, drawn around the eye before the planet.
        backdrop(shader, pass, 0.0f, 0.8f);
        // Runs every frame of this scene before the first draw, so the renderer's resources are in
        // place for the Earth modes.
        ProximaRender.preload();
        opaque();

        set(shader, pass, EARTH, 1.0f, 0, 0, 0);
        // Earth is drawn opaque. The seam bands, clouds and air follow after it with other blend
        // modes.
        draw(shader, pass, earthMesh());

        // The gate opens 0.35 s to 0.95 s after T_EARTH. This is the same timing as skyGate, but
        // keyed to the arrival cut.
        double gateOpen = smooth((t - T_EARTH - 0.35) / 0.6);
        // z points from the gate toward Earth's centre, which puts the gate's face toward the
        // planet.
        class_243 z = GATE.method_1021(-1.0).method_1029();
        class_243 x = UP.method_1036(z).method_1029();
        class_243 y = z.method_1036(x).method_1029();
        // Multiplies every gate length, so this gate is skyGate's unit gate shrunk to 0.42.
        double size = 0.42; // gate size relative to the planet
        double spin = t * 0.15;
        class_287 seams = null;

        // Plates are drawn only from the arrival cut on. Before that, seams stays null and the
        // additive seam pass is skipped.
        if (t >= T_EARTH) {
            // The gate's seam plates unfolding, with glowing seams drawn after them.
            set(shader, pass, SOLID, 0, 0, 0, 0);
            class_287 builder = begin(VertexFormat.class_5596.field_27382);
            class_243[][] seamLines = new class_243[16][];
            for (int i = 0; i < 16; i++) {
                double grow = smooth((t - T_EARTH - 0.1 - i * 0.02) / 0.3);
                if (grow <= 0.001) continue;
                double a = i / 16.0 * Math.PI * 2.0 + spin;
                class_243 out = x.method_1021(Math.cos(a)).method_1019(y.method_1021(Math.sin(a)));
                class_243 along = y.method_1021(Math.cos(a)).method_1020(x.method_1021(Math.sin(a)));
                double fold = (1.0 - gateOpen) * 1.4;
                class_243 radial = out.method_1021(Math.cos(fold)).method_1019(z.method_1021(-Math.sin(fold)));
                // The same layout as in skyGate, but offset to GATE and scaled by size.
                class_243 centre = GATE.method_1019(out.method_1021((0.39 + 0.12 * (1.0 - gateOpen)) * size));
                class_243 hx = radial.method_1021(0.065 * size * grow);
                class_243 hy = along.method_1021(0.025 * size * grow);
                class_243 n = radial.method_1036(along).method_1029();
                vertex(builder, centre.method_1020(hx).method_1020(hy), 0, 0, 0x1C1A1F, 1, n);
                vertex(builder, centre.method_1019(hx).method_1020(hy), 1, 0, 0x1C1A1F, 1, n);
                vertex(builder, centre.method_1019(hx).method_1019(hy), 1, 1, 0x1C1A1F, 1, n);
                vertex(builder, centre.method_1020(hx).method_1019(hy), 0, 1, 0x1C1A1F, 1, n);
                seamLines[i] = new class_243[]{centre.method_1020(hx).method_1020(hy), centre.method_1019(hx).method_1020(hy)};
            }
            draw(shader, pass, builder);

            // The seams are only collected here and drawn after the blend mode is switched to
            // additive.
            seams = begin(VertexFormat.class_5596.field_27382);
            for (class_243[] line : seamLines) if (line != null)
                band(seams, pass, line, 0.006 * size, 0xFF6090, 1.0f, 1.0);
        }
        if (seams != null) {
            additive();
            set(shader, pass, BAND, 2.0f, 0, 0, 0);
            draw(shader, pass, seams);
        }

        // Clouds are alpha-blended over the opaque Earth, then the air shell is added on top.
        blended();
        set(shader, pass, CLOUDS, 0, 0, 0, 0);
        draw(shader, pass, cloudMesh());

        additive();
        set(shader, pass, AIR, 0, 0, 0, 0);
        draw(shader, pass, airMesh());

        // Everything from here on draws in additive mode, which was left set by the air pass.
        if (t >= T_EARTH) {
            class_287 builder = begin(VertexFormat.class_5596.field_27382);
            band(builder, pass, circle(GATE, x, y, 0.34 * size, 128), 0.024 * size,
                0xFF4D80, (float) gateOpen, 1.0);
            set(shader, pass, BAND, 1.3f, 0, 0, 0);
            draw(shader, pass, builder);

            // The gate's disc lighting up as the beam arrives.
            double disc = smooth((t - CATCH) / 0.25) * (1.0 - smooth((t - T_EARTH - 1.85) / 0.20));
            // The disc lights 16.25 s to 16.5 s and fades out between 17.35 s and 17.55 s.
            if (disc > 0.002) {
                builder = begin(VertexFormat.class_5596.field_27382);
                double r = 0.33 * size;
                class_243 n = z;
                vertex(builder, GATE.method_1020(x.method_1021(r)).method_1020(y.method_1021(r)), -1, -1, 0xFFFFFF, 1, n);
                vertex(builder, GATE.method_1019(x.method_1021(r)).method_1020(y.method_1021(r)), 1, -1, 0xFFFFFF, 1, n);
                vertex(builder, GATE.method_1019(x.method_1021(r)).method_1019(y.method_1021(r)), 1, 1, 0xFFFFFF, 1, n);
                vertex(builder, GATE.method_1020(x.method_1021(r)).method_1019(y.method_1021(r)), -1, 1, 0xFFFFFF, 1, n);
                set(shader, pass, GATE_DISC, (float) (0.6 * disc), 0, 0, 0);
                draw(shader, pass, builder);
            }

            // The beam arriving from space at the gate.
            if (t > 15.7 && t < 17.4) {
                // The beam front reaches the gate between 15.75 s and 16.25 s, which is CATCH. It
                // fades out from 17.1 s to 17.4 s.
                double arrive = smooth((t - T_EARTH - 0.25) / 0.5);
                class_243 dir = GATE.method_1020(BEAM_FROM);
                double length = dir.method_1033();
                dir = dir.method_1029();
                // The alpha of both beam passes. It falls to 0 right at the 17.4 s end of the
                // window.
                float a = (float) (1.0 - smooth((t - T_EARTH - 1.6) / 0.3));
                class_243[] line = new class_243[25];
                // Points run from BEAM_FROM toward the gate, covering only the fraction that has
                // arrived so far.
                for (int s = 0; s <= 24; s++) line[s] = BEAM_FROM.method_1019(dir.method_1021(length * arrive * s / 24.0));
                builder = begin(VertexFormat.class_5596.field_27382);
                band(builder, pass, line, 0.14, 0xB31A33, a, 1.0);
                set(shader, pass, BAND, 1.0f, 3.0f, 0, 0);
                draw(shader, pass, builder);
                builder = begin(VertexFormat.class_5596.field_27382);
                band(builder, pass, line, 0.036, 0xFFD5E6, a, 1.0);
                set(shader, pass, BAND, 1.5f, 3.0f, 0, 0);
                draw(shader, pass, builder);
                // The bolt rides the beam front until 16.3 s, just after it reaches the gate.
                if (t < 16.3) bolt(shader, pass, BEAM_FROM.method_1019(dir.method_1021(length * arrive)), dir, 0.14, t);
            }

            // The beam refocused from the gate down onto the spot.
            double refocus = smooth((t - 16.4) / 0.12) * (1.0 - smooth((t - T_EARTH - 1.85) / 0.15));
            // The beam aims at a point slightly above the surface (1.002) so that the glow is not
            // hidden in the sphere.
            if (refocus > 0.0) {
                class_243 ground = SPOT.method_1021(1.002);
                class_243 down = ground.method_1020(GATE);
                // The reach completes at 17.0 s, which is LANDS. The glow's landing pulse
                // therefore fires as the beam touches down.
                double reach = smooth((t - 16.4) / 0.60);
                class_243[] line = new class_243[25];
                for (int s = 0; s <= 24; s++) line[s] = GATE.method_1019(down.method_1021(reach * s / 24.0));
                builder = begin(VertexFormat.class_5596.field_27382);
                band(builder, pass, line, 0.050, 0xB31A33, (float) refocus, 1.0);
                set(shader, pass, BAND, 1.6f, 3.0f, 0, 0);
                draw(shader, pass, builder);
                builder = begin(VertexFormat.class_5596.field_27382);
                band(builder, pass, line, 0.014, 0xFFE0EE, (float) refocus, 1.0);
                set(shader, pass, BAND, 2.4f, 3.0f, 0, 0);
                draw(shader, pass, builder);
                // A bolt leads the refocused beam only while it is still descending.
                if (reach < 0.999) {
                    bolt(shader, pass, GATE.method_1019(down.method_1021(reach)), down.method_1029(), 0.07, t);
                    additive();
                }
                builder = begin(VertexFormat.class_5596.field_27382);
                // The landing glow grows by 0.5 at the instant of landing, decaying with 0.4 s,
                // and keeps a small lasting swell of 0.08.
                double landed = pulse(t, LANDS, 0.40);
                glow(builder, pass, ground, 0.060 + 0.5 * landed + 0.08 * smooth((t - LANDS) / 0.4), 0xFFE6F0,
                    (float) (0.3 + 0.7 * landed));
                set(shader, pass, GLOW, 1.4f, 0, 0, 0);
                draw(shader, pass, builder);
            }

            // A shock ring spreading over the surface from the landing spot.
            if (t > LANDS) {
                // The ring spreads over 0.5 s from an angular radius of 0.02 to 0.24 rad around
                // SPOT, and fades to 30% alpha.
                double k = smooth((t - LANDS) / 0.5);
                double angle = 0.02 + 0.22 * k;
                class_243 u = SPOT.method_1036(UP).method_1029();
                class_243 v = u.method_1036(SPOT).method_1029();
                // The ring's centre is placed along SPOT at cos(angle) and its radius is
                // sin(angle), both times 1.003, which puts the circle on the sphere's surface. At
                // k=1 the radius is about 0.238.
                class_243 centre = SPOT.method_1021(Math.cos(angle) * 1.003);
                builder = begin(VertexFormat.class_5596.field_27382);
                band(builder, pass, circle(centre, u, v, Math.sin(angle) * 1.003, 96),
                    0.006 + 0.010 * k, 0xFF5A80, (float) (1.0 - k * 0.7), 1.0);
                set(shader, pass, BAND, 1.6f, 0, 0, 0);
                draw(shader, pass, builder);
            }
        }
    }

    // ===== the sky and other small builders =====

    /** A cube of sky around the eye. */
    private static void backdrop(ProximaRender shader, Pass pass, float nebula, float stars) {
        // Backdrop blend mode 3 is set directly and is left in place. Callers switch to their own
        // mode before drawing anything else.
        shader.blend = 3;
        class_287 builder = begin(VertexFormat.class_5596.field_27382);
        double s = 40.0;
        // Four corners per face of a ±1 cube, scaled to 40 around the eye so the box moves with
        // the camera. The eye must therefore sit inside near/far, which holds because every branch
        // in render keeps far at 200 or more.
        int[][] faces = {{1, -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1}, {-1, -1, 1, -1, 1, 1, -1, 1, -1, -1, -1, -1},
            {-1, 1, -1, -1, 1, 1, 1, 1, 1, 1, 1, -1}, {-1, -1, 1, -1, -1, -1, 1, -1, -1, 1, -1, 1},
            {1, -1, 1, 1, 1, 1, -1, 1, 1, -1, -1, 1}, {-1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1, -1}};
        // Every vertex carries the same UP normal. The shader colours the sky from the mode
        // parameters and shader.sun instead.
        for (int[] f : faces) for (int i = 0; i < 12; i += 3)
            vertex(builder, pass.eye.method_1031(f[i] * s, f[i + 1] * s, f[i + 2] * s), 0, 0, 0xFFFFFF, 1.0f, UP);
        set(shader, pass, BACKDROP, nebula, stars, (float) warp, 0);
        // The backdrop takes the camera heading in place of the sun direction.
        shader.sun = heading;
        draw(shader, pass, builder);
    }

    /**
     * 241 points, so the last point repeats the first and band closes the loop.
     */
    private static class_243[] ring(double radius, double ax, double ay, double az, double t) {
        class_243[] points = new class_243[241];
        for (int i = 0; i <= 240; i++) {
            points[i] = ringPoint(radius, ax, ay, az, t, i / 240.0 * Math.PI * 2);
        }
        return points;
    }

    /**
     * Places angle a on a flat circle, turns it by the three tilt angles (az, then ay, then ax),
     * and then by t·0.03.
     */
    private static class_243 ringPoint(double radius, double ax, double ay, double az, double t, double a) {
        class_243 v = new class_243(Math.cos(a) * radius, Math.sin(a) * radius, 0);
        v = v.method_31033((float) az).method_1024((float) ay).method_1037((float) ax);
        return v.method_1024((float) (t * 0.03)); // slow drift of the whole ring
    }

    /**
     * n+1 points where the last equals the first, so a band over it closes without a seam.
     */
    public static class_243[] circle(class_243 centre, class_243 u, class_243 v, double radius, int n) {
        class_243[] points = new class_243[n + 1];
        for (int i = 0; i <= n; i++) {
            double a = i / (double) n * Math.PI * 2;
            points[i] = centre.method_1019(u.method_1021(Math.cos(a) * radius)).method_1019(v.method_1021(Math.sin(a) * radius));
        }
        return points;
    }

    /**
     * Emits one quad per segment of a polyline, with each quad turned to face the camera. The u
     * coordinate runs 0..1 across the ribbon, and v is the distance travelled times perUnit. n
     * points give 4(n−1) vertices: a 128-segment circle gives 512.
     */
    public static void band(class_287 builder, Pass pass, class_243[] points, double width, int rgb,
                             float alpha, double perUnit) {
        // Nearly transparent bands and single points produce no vertices. This can leave a builder
        // empty, which draw tolerates.
        if (alpha <= 0.002f || points.length < 2) return;
        class_243 lastA = null;
        class_243 lastB = null;
        double along = 0.0;
        double lastAlong = 0.0;
        for (int i = 0; i < points.length; i++) {
            // Central difference of the neighbours. The first and last points fall back to
            // one-sided differences.
            class_243 tangent = points[Math.min(i + 1, points.length - 1)]
                .method_1020(points[Math.max(i - 1, 0)]);
            // Crossing the tangent with the direction to the eye gives a side vector perpendicular
            // to both, so the ribbon is seen flat-on.
            class_243 side = tangent.method_1036(pass.eye.method_1020(points[i]));
            // When the segment points straight at the eye, or two points coincide, the cross
            // product vanishes and the camera's right vector is used instead.
            if (side.method_1027() < 1.0e-18) side = pass.right;
            side = side.method_1029().method_1021(width * 0.5);
            // v accumulates path length. With perUnit=1 it is in scene units, and the ring pulses
            // use 1/circumference to get laps.
            if (i > 0) along += points[i].method_1022(points[i - 1]) * perUnit;
            class_243 a = points[i].method_1020(side);
            class_243 b = points[i].method_1019(side);
            // The first point only seeds lastA/lastB. Each later point closes a quad with the
            // previous one.
            if (lastA != null) {
                vertex(builder, lastA, 0, (float) lastAlong, rgb, alpha, UP);
                vertex(builder, lastB, 1, (float) lastAlong, rgb, alpha, UP);
                vertex(builder, b, 1, (float) along, rgb, alpha, UP);
                vertex(builder, a, 0, (float) along, rgb, alpha, UP);
            }
            lastA = a;
            lastB = b;
            lastAlong = along;
        }
    }

    /**
     * Camera-facing square centred on centre with side width. uv 0..1 lets the GLOW shader shape a
     * soft spot.
     */
    public static void glow(class_287 builder, Pass pass, class_243 centre, double width, int rgb, float alpha) {
        if (alpha <= 0.002f) return;
        class_243 r = pass.right.method_1021(width * 0.5);
        class_243 u = pass.up.method_1021(width * 0.5);
        vertex(builder, centre.method_1020(r).method_1020(u), 0, 0, rgb, alpha, UP);
        vertex(builder, centre.method_1019(r).method_1020(u), 1, 0, rgb, alpha, UP);
        vertex(builder, centre.method_1019(r).method_1019(u), 1, 1, rgb, alpha, UP);
        vertex(builder, centre.method_1020(r).method_1019(u), 0, 1, rgb, alpha, UP);
    }

    /**
     * Six triangles fanned from the centre. uv maps the centre to (0.5, 0.5) and the rim onto a
     * circle of radius 0.5.
     */
    private static void hexagon(class_287 builder, class_243 centre, class_243 u, class_243 v, double radius, class_243 n) {
        for (int i = 0; i < 6; i++) {
            double a0 = i / 6.0 * Math.PI * 2;
            double a1 = (i + 1) / 6.0 * Math.PI * 2;
            vertex(builder, centre, 0.5f, 0.5f, 0xFFFFFF, 1.0f, n);
            vertex(builder, centre.method_1019(u.method_1021(Math.cos(a0) * radius)).method_1019(v.method_1021(Math.sin(a0) * radius)),
                (float) (0.5 + 0.5 * Math.cos(a0)), (float) (0.5 + 0.5 * Math.sin(a0)), 0xFFFFFF, 1.0f, n);
            vertex(builder, centre.method_1019(u.method_1021(Math.cos(a1) * radius)).method_1019(v.method_1021(Math.sin(a1) * radius)),
                (float) (0.5 + 0.5 * Math.cos(a1)), (float) (0.5 + 0.5 * Math.sin(a1)), 0xFFFFFF, 1.0f, n);
        }
    }

    // ===== geometry (cached) =====

    private record Mesh(DynamicMesh geometry, VertexFormat.class_5596 topology) {}

    /**
     * Built on first use and kept until release(). Each sphere has its own buffer so that the
     * shared dynamic buffer can be overwritten freely.
     */
    private static @Nullable Mesh starMesh;
    private static @Nullable Mesh earthMesh;
    private static @Nullable Mesh cloudMesh;
    private static @Nullable Mesh airMesh;
    /**
     * A single buffer reused by every immediate draw. Each upload replaces the previous contents,
     * so each draw has to happen right after its upload.
     */
    private static final DynamicMesh dynamic = new DynamicMesh("SA-04 Proxima geometry");

    private static Mesh starMesh() {
        if (starMesh == null) starMesh = upload(sphere(1.0, 64, 128, 0.0));
        return starMesh;
    }

    private static Mesh earthMesh() {
        if (earthMesh == null) earthMesh = upload(sphere(1.0, 80, 160, EARTH_TURN));
        return earthMesh;
    }

    private static Mesh cloudMesh() {
        if (cloudMesh == null) cloudMesh = upload(sphere(1.008, 80, 160, EARTH_TURN));
        return cloudMesh;
    }

    private static Mesh airMesh() {
        if (airMesh == null) airMesh = upload(sphere(1.06, 48, 96, 0.0));
        return airMesh;
    }

    /**
     * Builds a UV sphere as quads: rows of latitude from the +y pole (v=0) to −y (v=1) and columns
     * of longitude. turn rotates the sphere about the vertical axis, so the Earth, cloud and star
     * textures line up. The normal is the unit position, which the position then scales by radius.
     * 80×160 cells give 51200 vertices.
     */
    private static class_9801 sphere(double radius, int rows, int columns, double turn) {
        class_287 builder = begin(VertexFormat.class_5596.field_27382);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int[][] corners = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int[] c : corners) {
                    double u = c[1] / (double) columns;
                    double v = c[0] / (double) rows;
                    double phi = u * Math.PI * 2.0;
                    double theta = v * Math.PI;
                    double x = -Math.cos(phi) * Math.sin(theta);
                    double y = Math.cos(theta);
                    double z = Math.sin(phi) * Math.sin(theta);
                    class_243 n = new class_243(x * Math.cos(turn) + z * Math.sin(turn), y,
                        -x * Math.sin(turn) + z * Math.cos(turn));
                    vertex(builder, n.method_1021(radius), (float) u, (float) v, 0xFFFFFF, 1.0f, n);
                }
            }
        }
        // Closes the builder into a finished mesh for upload instead of drawing it immediately.
        return builder.method_60800();
    }

    /**
     * The topology is read before upload, because the Mesh record has to carry it for later draws.
     */
    private static Mesh upload(class_9801 mesh) {
        DynamicMesh buffer = new DynamicMesh("SA-04 Proxima sphere");
        VertexFormat.class_5596 topology = mesh.method_60822().comp_752();
        buffer.upload(mesh);
        return new Mesh(buffer, topology);
    }

    /** Loads the renderer's resources ahead of the film. */
    public static void preload() {
        ProximaRender.preload();
    }

    // ===== plumbing =====

    public static class_287 begin(VertexFormat.class_5596 mode) {
        // Every builder uses the same vertex format, which the vertex method below fills in full.
        return class_289.method_1348().method_60827(mode, class_290.field_1577);
    }

    public static void vertex(class_287 builder, class_243 at, float u, float v, int rgb, float alpha, class_243 n) {
        // Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFF4D80 gives 1.0, about 0.30 and
        // about 0.50. Alpha is limited to 0..1 before writing.
        builder.method_22912((float) at.field_1352, (float) at.field_1351, (float) at.field_1350).method_22913(u, v)
            .method_22915((rgb >> 16 & 0xff) / 255f, (rgb >> 8 & 0xff) / 255f, (rgb & 0xff) / 255f,
                class_3532.method_15363(alpha, 0f, 1f))
            .method_22914((float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
    }

    /**
     * The single renderer shared by render, renderSky and every helper. Its mode, params, sun and
     * blend persist between calls.
     */
    private static final ProximaRender shader = new ProximaRender();

    /**
     * Must precede each draw, which uses whatever mode and params were set last. It always resets
     * sun to SUN, so backdrop overrides sun afterwards.
     */
    private static void set(ProximaRender shader, Pass pass, int mode, float first, float second, float third, float fourth) {
        shader.mode = mode;
        shader.sun = SUN;
        shader.params.set(first, second, third, fourth);
    }

    /**
     * A null mesh is skipped without drawing. The draw only happens when the shared buffer accepts
     * the upload.
     */
    private static void draw(ProximaRender shader, Pass pass, class_287 builder) {
        class_9801 mesh = builder.method_60794();
        if (mesh == null) return;
        VertexFormat.class_5596 topology = mesh.method_60822().comp_752();
        if (dynamic.upload(mesh)) shader.draw(dynamic, topology, pass.view, pass.proj, pass.eye, pass.time);
    }

    /**
     * Draws a cached sphere from its own buffer, with the topology recorded when it was uploaded.
     */
    private static void draw(ProximaRender shader, Pass pass, Mesh buffer) {
        shader.draw(buffer.geometry(), buffer.topology(), pass.view, pass.proj, pass.eye, pass.time);
    }

    /**
     * Blend codes written to shader.blend: 0 opaque, 1 additive, 2 alpha-blended, 3 for the
     * backdrop.
     */
    private static void opaque() {
        shader.blend = 0;
    }

    private static void additive() {
        shader.blend = 1;
    }

    private static void blended() {
        shader.blend = 2;
    }

    /**
     * Closes the cached spheres and clears them, so the next scene re-uploads them on first
     * access. It also closes the shared buffer and the renderer.
     */
    public static void release() {
        for (Mesh mesh : new Mesh[]{starMesh, earthMesh, cloudMesh, airMesh}) {
            if (mesh != null) mesh.geometry().close();
        }
        starMesh = earthMesh = cloudMesh = airMesh = null;
        dynamic.close();
        shader.close();
    }

    /**
     * Smoothstep over a clamped input. smooth(0.25) = 0.15625 and smooth(0.5) = 0.5.
     */
    private static double smooth(double x) {
        double k = clamp(x);
        return k * k * (3.0 - 2.0 * k);
    }

    private static double clamp(double x) {
        return class_3532.method_15350(x, 0.0, 1.0);
    }

    private static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }

    /** Camera shake strength at film time t. */
    private static double shake(double t) {
        // During charging, shake grows with the square of progress, from 0.25 at POWER to 1.0 just
        // before FIRE. Each event then adds a decaying kick, and the largest is 2.2 at FIRE.
        double charging = t > POWER && t < FIRE ? 0.25 + 0.75 * Math.pow((t - POWER) / 3.0, 2.0) : 0.0;
        return 0.7 * charging
            + 0.5 * pulse(t, POWER, 0.2)
            + 2.2 * pulse(t, FIRE, 0.3)
            + 0.9 * pulse(t, CATCH, 0.25)
            + 1.3 * pulse(t, LANDS, 0.35);
    }

    /**
     * Exponential decay that is 0 before at and 1 at at. With decay 0.35, 0.35 s later it is about
     * 0.37.
     */
    private static double pulse(double t, double at, double decay) {
        return t < at ? 0.0 : Math.exp(-(t - at) / decay);
    }

    // ===== data =====

    private static final class_243 AXIS = new class_243(0.55, 0.32, 4.6).method_1029();
    /**
     * The lens sits on the axis 2.35 from the star's centre, between the shell at 1.55 and the
     * first ring at 2.25.
     */
    private static final class_243 LENS_CENTRE = AXIS.method_1021(2.35);
    private static final class_243 UP = new class_243(0, 1, 0);
    /**
     * Light direction fed to every mode except the backdrop.
     */
    private static final class_243 SUN = new class_243(-1.0, 0.28, 0.55).method_1029();
    /** The camera's last forward direction, lighting the backdrop. */
    private static class_243 heading = UP;
    /**
     * Turn in radians applied to the earth and cloud spheres, so both keep the same orientation.
     */
    private static final double EARTH_TURN = -1.95;

    private static final class_243[][] PANELS;
    private static final float[] PANEL_SEED;
    private static final class_243[][] PROMINENCES;
    private static final double[] PROMINENCE_WIDTH;
    private static final double[] PROMINENCE_PHASE;
    private static final class_243[] TILE_START;
    private static final class_243[] TILE_END;
    private static final double[] TILE_DELAY;

    static {
        // An icosahedron, each face cut into 7×7 triangles and pushed out onto the shell.
        double g = (1.0 + Math.sqrt(5.0)) / 2.0;
        // The twelve vertices of an icosahedron, built from the golden ratio g.
        double[][] v = {{-1, g, 0}, {1, g, 0}, {-1, -g, 0}, {1, -g, 0}, {0, -1, g}, {0, 1, g},
            {0, -1, -g}, {0, 1, -g}, {g, 0, -1}, {g, 0, 1}, {-g, 0, -1}, {-g, 0, 1}};
        // Twenty faces as index triples into v.
        int[] faces = {0, 11, 5, 0, 5, 1, 0, 1, 7, 0, 7, 10, 0, 10, 11, 1, 5, 9, 5, 11, 4, 11, 10, 2,
            10, 7, 6, 7, 1, 8, 3, 9, 4, 3, 4, 2, 3, 2, 6, 3, 6, 8, 3, 8, 9, 4, 9, 5, 2, 4, 11, 6, 2, 10, 8, 6, 7, 9, 8, 1};
        // Each face is cut seven ways per edge, giving 7² = 49 triangles. Over 20 faces that makes
        // 980 panels.
        int cuts = 7;
        List<class_243[]> panels = new ArrayList<>();
        for (int f = 0; f < faces.length; f += 3) {
            class_243 a = new class_243(v[faces[f]][0], v[faces[f]][1], v[faces[f]][2]);
            class_243 b = new class_243(v[faces[f + 1]][0], v[faces[f + 1]][1], v[faces[f + 1]][2]);
            class_243 c = new class_243(v[faces[f + 2]][0], v[faces[f + 2]][1], v[faces[f + 2]][2]);
            // grid[i][j] is a + (b−a)·i/7 + (c−a)·j/7, pushed out to radius SHELL. Row i holds 8−i
            // points.
            class_243[][] grid = new class_243[cuts + 1][];
            for (int i = 0; i <= cuts; i++) {
                grid[i] = new class_243[cuts + 1 - i];
                for (int j = 0; j <= cuts - i; j++) {
                    grid[i][j] = a.method_1019(b.method_1020(a).method_1021(i / (double) cuts))
                        .method_1019(c.method_1020(a).method_1021(j / (double) cuts)).method_1029().method_1021(SHELL);
                }
            }
            // Each grid cell gives an upward triangle. It also gives a downward one when j < 6−i,
            // and that condition is why each face holds 28+21 triangles.
            for (int i = 0; i < cuts; i++) for (int j = 0; j < cuts - i; j++) {
                panels.add(new class_243[]{grid[i][j], grid[i + 1][j], grid[i][j + 1]});
                if (j < cuts - i - 1) panels.add(new class_243[]{grid[i + 1][j], grid[i + 1][j + 1], grid[i][j + 1]});
            }
        }
        PANELS = panels.toArray(new class_243[0][]);
        // Fixed seeds make the panel tints, prominences and tile flights the same in every run.
        Random random = new Random(99);
        PANEL_SEED = new float[PANELS.length];
        for (int i = 0; i < PANELS.length; i++) PANEL_SEED[i] = random.nextFloat();

        random = new Random(21);
        PROMINENCES = new class_243[9][];
        PROMINENCE_WIDTH = new double[9];
        PROMINENCE_PHASE = new double[9];
        for (int i = 0; i < 9; i++) {
            class_243 a = randomDirection(random);
            class_243 side = randomDirection(random).method_1036(a).method_1029();
            // The feet of each arch sit span apart on the star's surface (radius 1). Its control
            // point rises to 1+h, with h in 0.25..0.8.
            double span = 0.25 + random.nextDouble() * 0.35;
            double h = 0.25 + random.nextDouble() * 0.55;
            class_243 from = a.method_1020(side.method_1021(span)).method_1029();
            class_243 to = a.method_1019(side.method_1021(span)).method_1029();
            PROMINENCES[i] = new class_243[]{from, a.method_1021(1.0 + h), to};
            // Full width between 0.036 and 0.076.
            PROMINENCE_WIDTH[i] = 2.0 * (0.018 + random.nextDouble() * 0.020);
            PROMINENCE_PHASE[i] = random.nextDouble() * 6.28;
        }

        random = new Random(5);
        // u and w span the lens plane perpendicular to AXIS, in the same way proxima derives them
        // for the tiles.
        class_243 u = AXIS.method_1036(UP).method_1029();
        class_243 w = u.method_1036(AXIS).method_1029();
        List<class_243> starts = new ArrayList<>();
        List<class_243> ends = new ArrayList<>();
        List<Double> delays = new ArrayList<>();
        // Axial hex coordinates with |q|, |r| and |q+r| all at most 6 form a hexagon of six rings,
        // which gives 127 tiles.
        for (int q = -6; q <= 6; q++) for (int r = -6; r <= 6; r++) {
            if (Math.abs(q + r) > 6) continue;
            // Axial-to-plane conversion with centres 0.2 apart. 0.866 is √3/2 for the row offset.
            double x = 0.20 * (q + r / 2.0);
            double y = 0.20 * r * 0.866;
            ends.add(LENS_CENTRE.method_1019(u.method_1021(x)).method_1019(w.method_1021(y)));
            // Tiles start 1.6 from the star's centre, in a random direction pulled 55% toward
            // AXIS.
            starts.add(randomDirection(random).method_35590(AXIS, 0.55).method_1029().method_1021(1.6));
            // Random spread of up to 0.35, plus 0.12 per unit of distance from the lens centre, so
            // the outer tiles tend to land later.
            delays.add(random.nextDouble() * 0.35 + Math.hypot(x, y) * 0.12);
        }
        TILE_START = starts.toArray(new class_243[0]);
        TILE_END = ends.toArray(new class_243[0]);
        TILE_DELAY = delays.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * Draws each component uniformly from −1..1, then normalises the result to a direction.
     */
    private static class_243 randomDirection(Random random) {
        return new class_243(random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1,
            random.nextDouble() * 2 - 1).method_1029();
    }
}
