/*
 * Draws each active moonfall's moon as a scaled unit sphere until HOLD plan ticks past the end of
 * the roll. Meshes are cached per plan object: built on first draw with grey shading from the
 * plan's hash, then reused every frame with a model matrix that moves the sphere to the plan's
 * centre relative to the eye. Each draw first frees meshes whose plan is no longer active, and
 * release frees them all, so the meshes last no longer than their moonfalls.
 */
package dev.ss05.halley.client.luna.render;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.client.render.DynamicMesh;
import dev.ss05.halley.client.render.Gfx;
import dev.ss05.halley.client.render.ShaderPacks;

import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * SA-02's moon as a solid sphere, from the fall until its blocks are laid at the rest place. Each
 * plan gets its own unit sphere, greyed from the plan's hash so every moon shows its own maria
 * and craters, built once and placed each frame at the plan's centre, scaled to its radius.
 */
public final class MoonSphere {
    /** Plan ticks past the rest the sphere stays, while the nearest blocks are being laid. */
    private static final int HOLD = 20;
    /**
     * Identity keys tie each mesh to one plan object; an equal plan from another payload would get
     * its own mesh.
     */
    private static final Map<MoonPlan, DynamicMesh> MESHES = new IdentityHashMap<>();

    private MoonSphere() {}

    public static void renderSolid(WorldRenderContext context) {
        if (!ShaderPacks.active()) draw(false);
    }

    public static void submitForShaderPack(WorldRenderContext context) {
        if (ShaderPacks.active()) draw(true);
    }

    public static void release() {
        MESHES.values().forEach(DynamicMesh::close);
        MESHES.clear();
    }

    private static void draw(boolean pack) {
        // The spheres of moonfalls that are over are freed first.
        MESHES.entrySet().removeIf(entry -> {
            boolean over = MoonFx.active().stream().noneMatch(fx -> fx.plan == entry.getKey());
            if (over) entry.getValue().close();
            return over;
        });
        if (class_310.method_1551().field_1687 == null || MoonFx.active().isEmpty() || !Gfx.shows(FilmView.LUNA)) return;
        float partial = HalleyFx.framePartial();
        class_243 eye = Gfx.eye();
        for (MoonFx fx : MoonFx.active()) {
            double t = fx.time(partial);
            // Past the rest plus HOLD the sphere is skipped, and its mesh is kept until its
            // moonfall leaves the active list.
            if (t > MoonPlan.CONTACT + MoonPlan.ROLL + HOLD) continue;
            // The mesh is built on the first frame that shows the plan, then reused.
            DynamicMesh mesh = MESHES.computeIfAbsent(fx.plan, MoonSphere::build);
            class_243 at = fx.plan.centre(t).method_1020(eye);
            // Half a block inside the radius, so the laid blocks win where they overlap.
            float radius = (float) Math.max(0.5, fx.plan.params.moonRadius() - 0.5);
            // Translation to the eye-relative centre, then uniform scale, turns the unit sphere
            // into the moon at its place.
            Matrix4f model = new Matrix4f().translation((float) at.field_1352, (float) at.field_1351, (float) at.field_1350).scale(radius);
            // Also passes the eye's offset from the centre divided by the radius, and the plan
            // clock divided by 20.
            Gfx.draw(mesh, pack, Gfx.OPAQUE, Gfx.SOLID, model, at.method_1021(-1.0 / radius),
                new Vector4f(), (float) (t / 20.0));
        }
    }

    /** A unit sphere of 24 × 48 quads; the normal is the direction. */
    private static DynamicMesh build(MoonPlan plan) {
        int rows = 24;
        int columns = 48;
        class_287 builder = Gfx.begin();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // The four corners go round each quad in order, so they form one quad of the grid.
                int[][] corners = {{i, j}, {i, j + 1}, {i + 1, j + 1}, {i + 1, j}};
                for (int[] c : corners) {
                    // theta runs from 0 at row 0 to π at the last row, and phi covers a full turn
                    // across the columns.
                    double theta = c[0] / (double) rows * Math.PI;
                    double phi = c[1] / (double) columns * Math.PI * 2.0;
                    // y is cos(theta), so row 0 is the top pole and the last row the bottom one.
                    class_243 n = new class_243(Math.cos(phi) * Math.sin(theta), Math.cos(theta), Math.sin(phi) * Math.sin(theta));
                    // Broad maria from a coarse grid of the hash, craters from a fine one.
                    double shade = 0.55 + 0.25 * plan.hash((int) Math.floor(n.field_1352 * 3), (int) Math.floor(n.field_1351 * 3),
                        (int) Math.floor(n.field_1350 * 3)) + 0.15 * plan.hash((int) Math.floor(n.field_1352 * 12),
                        (int) Math.floor(n.field_1351 * 12), (int) Math.floor(n.field_1350 * 12));
                    // The shade is clamped to 0..1 before it becomes a 0..255 grey.
                    int grey = (int) Math.round(Gfx.clamp(shade) * 255.0);
                    // The unit direction serves both as position and normal, and the texture
                    // coordinates are the column and row fractions.
                    ProximaCosmos.vertex(builder, n, c[1] / (float) columns, c[0] / (float) rows,
                        grey << 16 | grey << 8 | (int) (grey * 0.92), 1.0f, n);
                }
            }
        }
        class_9801 mesh = builder.method_60800();
        DynamicMesh geometry = new DynamicMesh("SA-02 Luna sphere");
        geometry.upload(mesh);
        return geometry;
    }
}
