/*
 * Collects the camera reads and drawing helpers the world renderers share. A draw goes begin, then
 * glow, band or circle calls into that builder, then draw. draw ends the builder, uploads it into
 * the shared DynamicMesh, writes the 112-byte ProximaScene block and runs one render pass into the
 * main framebuffer. The shared mesh and uniform buffer are rewritten by every draw, so draws run
 * one after another. release frees both, and the next draw recreates them. shows combines the
 * film's station filter with the optional per-skill filter.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.proxima.ProximaCosmos;
import dev.ss05.halley.compat.StarBridge;
import dev.ss05.halley.compat.v1_6_1.TssLink;
import dev.ss05.halley.compat.v1_6_1.client.StarClientBridge;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.minecraft.class_1044;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.system.MemoryStack;

/**
 * The camera's view, and the world-pass drawing the comet, moon and sky renderers share: builders
 * in camera-relative coordinates (so float vertices stay precise far from the origin), one
 * ProximaScene block per draw, and the Proxima pipelines, or their glow twins when a shader pack
 * is given the geometry.
 */
public final class Gfx {
    /** Shader modes, numbered as in ProximaCosmos (same shader); TINT is the sky veil's. */
    public static final int GLOW = 3;
    public static final int BAND = 4;
    public static final int SOLID = 10;
    public static final int TINT = 12;
    /** Blends as HalleyPipelines takes them. */
    public static final int OPAQUE = 0;
    public static final int ADDITIVE = 1;
    public static final int BLENDED = 2;
    /** Every Gfx mesh is quads. */
    private static final VertexFormat.class_5596 QUADS = VertexFormat.class_5596.field_27382;
    /** A fixed light from high up, so a moon is shaded the same wherever it is watched from. */
    private static final class_243 LIGHT = new class_243(-0.35, 0.85, 0.4).method_1029();
    /**
     * Fixed at class load; clock measures from here.
     */
    private static final long START = System.nanoTime();

    /**
     * One mesh reused by every builder drawn through draw(builder, ...); its content lasts only
     * until the next such draw.
     */
    private static final DynamicMesh SHARED = new DynamicMesh("SA world geometry");
    /**
     * Created lazily by the mesh draw and closed by release.
     */
    private static @Nullable GpuBuffer uniforms;

    private Gfx() {}

    /** The camera's rotation-only view matrix, a fresh copy (callers multiply into it). */
    public static Matrix4f viewRotation() {
        // The conjugate of the camera's unit rotation is its inverse. It has no translation,
        // because vertices are already relative to the camera.
        return new Matrix4f().rotation(new Quaternionf(camera().method_23767()).conjugate());
    }

    private static class_4184 camera() {
        return class_310.method_1551().field_1773.method_19418();
    }

    public static class_243 eye() {
        return camera().method_71156();
    }

    /** Seconds since the client started, for the shaders' flicker. */
    public static float clock() {
        // Wraps every hour so a float near 3600 still resolves about a quarter of a millisecond;
        // shaders see a jump back to 0 at each wrap.
        return (float) ((System.nanoTime() - START) / 1.0e9 % 3600.0);
    }

    /**
     * Whether a station's effects draw this frame: the film's station filter, and the client's
     * per-skill filter.
     */
    public static boolean shows(int station) {
        if (!FilmView.shows(station)) return false;
        // The skill filter lives with the link, which is only there with The Shooting Star.
        if (!StarBridge.installed()) return true;
        // Any station other than Halley, Luna and Proxima maps to the convergence skill.
        Skill skill = station == FilmView.HALLEY ? TssLink.HALLEY : station == FilmView.LUNA ? TssLink.MOON
            : station == FilmView.PROXIMA ? TssLink.PROXIMA : TssLink.CONVERGENCE;
        return StarClientBridge.draws(skill);
    }

    /** A builder of quads for draw, from the tessellator ProximaCosmos shares: draw it before the next is begun. */
    public static class_287 begin() {
        return ProximaCosmos.begin(QUADS);
    }

    /** The camera's axes for ProximaCosmos's glows and bands, which read only those and the eye (the origin here). */
    private static ProximaCosmos.Pass facing() {
        Vector3f left = camera().method_35689();
        Vector3f up = camera().method_19336();
        // The first axis is the negated left vector. The eye is the origin because every point
        // passed in is already relative to the camera.
        return new ProximaCosmos.Pass(null, null, class_243.field_1353, new class_243(-left.x, -left.y, -left.z),
            new class_243(up.x, up.y, up.z), 0f);
    }

    /** A camera-facing square of side width around a camera-relative centre; uv 0..1. */
    public static void glow(class_287 builder, class_243 centre, double width, int rgb, float alpha) {
        ProximaCosmos.glow(builder, facing(), centre, width, rgb, alpha);
    }

    /** A ribbon through camera-relative points, turned to face the camera; u across, v the length walked. */
    public static void band(class_287 builder, class_243[] points, double width, int rgb, float alpha) {
        ProximaCosmos.band(builder, facing(), points, width, rgb, alpha, 1.0);
    }

    /** A level circle of n + 1 points (the last closes it). */
    public static class_243[] circle(class_243 centre, double radius, int n) {
        return ProximaCosmos.circle(centre, new class_243(1.0, 0.0, 0.0), new class_243(0.0, 0.0, 1.0), radius, n);
    }

    /** Ends the builder and draws it in camera-relative space through the shared mesh; an empty one draws nothing. */
    public static void draw(class_287 builder, boolean pack, int blend, int mode, Vector4f params, float time) {
        class_9801 mesh = builder.method_60794();
        // A null result or a failed upload draws nothing. Otherwise the shared mesh is drawn with
        // an identity model and the origin as its eye.
        if (mesh != null && SHARED.upload(mesh)) draw(SHARED, pack, blend, mode, new Matrix4f(), class_243.field_1353, params, time);
    }

    /**
     * Draws a mesh of quads into the main framebuffer. model places it relative to the camera, eye
     * is the camera in the mesh's own space. With pack set it goes through the glow pipeline, which
     * reads the atlas cell of the mode and a strength instead of the mode's params: there is no
     * shader-pack API here, so the pack's pass is the world pass at AFTER_ENTITIES.
     */
    public static void draw(DynamicMesh mesh, boolean pack, int blend, int mode, Matrix4f model, class_243 eye,
                            Vector4f params, float time) {
        GpuDevice device = RenderSystem.getDevice();
        // One mat4 and three vec4s, as ProximaRender lays the block out; uniform | copy-dst usage.
        if (uniforms == null || uniforms.isClosed()) uniforms = device.createBuffer(() -> "SA world scene", 136, 112L);
        // Glows and bands keep their strength in x; solids and the tint are taken as painted.
        float strength = mode == GLOW || mode == BAND ? params.x : 1f;
        // With a pack the params become the mode's atlas cell and a strength; a solid, for
        // example, gets cell 0 and strength 1.
        Vector4f p = pack ? new Vector4f(GlowAtlas.cell(mode), strength, 0f, 0f) : params;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Layout: view rotation times model, then the eye with the clock in w, then the light
            // with the mode in w, then the params.
            ByteBuffer data = Std140Builder.onStack(stack, 112)
                .putMat4f(viewRotation().mul(model))
                .putVec4((float) eye.field_1352, (float) eye.field_1351, (float) eye.field_1350, time)
                .putVec4((float) LIGHT.field_1352, (float) LIGHT.field_1351, (float) LIGHT.field_1350, mode)
                .putVec4(p)
                .get();
            // Written before the pass opens; every draw overwrites the same block.
            device.createCommandEncoder().writeToBuffer(uniforms.slice(), data);
        }
        class_276 main = class_310.method_1551().method_1522();
        class_1044 atlas = GlowAtlas.texture();
        try (RenderPass pass = device.createCommandEncoder()
            .createRenderPass(() -> "SA world", main.method_71639(), OptionalInt.empty(), main.method_71640(), OptionalDouble.empty())) {
            // The pack path always takes the quad glow pipeline, so meshes sent that way must be
            // quads.
            pass.setPipeline(pack ? HalleyPipelines.glow(blend) : HalleyPipelines.proxima(blend, QUADS));
            pass.setUniform("Projection", RenderSystem.getProjectionMatrixBuffer());
            pass.setUniform("ProximaScene", uniforms);
            // The pipelines declare both samplers; the world modes read neither, the glow shader
            // reads the atlas.
            pass.bindTexture("Sampler0", atlas.method_71659(), atlas.method_75484());
            pass.bindTexture("Sampler1", atlas.method_71659(), atlas.method_75484());
            mesh.draw(pass);
        }
    }

    /** Frees the shared mesh and uniform block; both come back on the next draw. */
    public static void release() {
        SHARED.close();
        if (uniforms != null) uniforms.close();
        // Null after close, so the next draw makes a new block.
        uniforms = null;
    }

    public static double clamp(double x) {
        // Every fade and ramp in the renderers is clamped to 0..1 through this.
        return class_3532.method_15350(x, 0.0, 1.0);
    }
}
