package dev.ss05.halley.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.client.FilmView;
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
import net.minecraft.class_289;
import net.minecraft.class_290;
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
    public static final VertexFormat.class_5596 QUADS = VertexFormat.class_5596.field_27382;
    public static final class_243 UP = new class_243(0.0, 1.0, 0.0);
    /** A fixed light from high up, so a moon is shaded the same wherever it is watched from. */
    private static final class_243 LIGHT = new class_243(-0.35, 0.85, 0.4).method_1029();
    private static final long START = System.nanoTime();

    private static final DynamicMesh SHARED = new DynamicMesh("SA world geometry");
    private static @Nullable GpuBuffer uniforms;

    private Gfx() {}

    /** The camera's rotation-only view matrix, a fresh copy (callers multiply into it). */
    public static Matrix4f viewRotation() {
        return new Matrix4f().rotation(new Quaternionf(camera().method_23767()).conjugate());
    }

    public static class_4184 camera() {
        return class_310.method_1551().field_1773.method_19418();
    }

    public static class_243 eye() {
        return camera().method_71156();
    }

    public static float partial() {
        return class_310.method_1551().method_61966().method_60637(true);
    }

    /** Seconds since the client started, for the shaders' flicker. */
    public static float clock() {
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
        try {
            Skill skill = station == FilmView.HALLEY ? TssLink.SKILL : station == FilmView.LUNA ? TssLink.MOON
                : station == FilmView.PROXIMA ? TssLink.PROXIMA : TssLink.CONVERGENCE;
            return StarClientBridge.draws(skill);
        } catch (LinkageError e) {
            return true;
        }
    }

    public static class_287 begin(VertexFormat.class_5596 mode) {
        // One shared tessellator: a builder is drawn before the next is begun.
        return class_289.method_1348().method_60827(mode, class_290.field_1577);
    }

    public static void vertex(class_287 builder, class_243 at, float u, float v, int rgb, float alpha, class_243 n) {
        builder.method_22912((float) at.field_1352, (float) at.field_1351, (float) at.field_1350).method_22913(u, v)
            .method_22915((rgb >> 16 & 0xff) / 255f, (rgb >> 8 & 0xff) / 255f, (rgb & 0xff) / 255f,
                class_3532.method_15363(alpha, 0f, 1f))
            .method_22914((float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
    }

    /** A camera-facing square of side width around a camera-relative centre; uv 0..1. */
    public static void glow(class_287 builder, class_243 centre, double width, int rgb, float alpha) {
        if (alpha <= 0.002f) return;
        Vector3f left = camera().method_35689();
        Vector3f up = camera().method_19336();
        class_243 r = new class_243(-left.x, -left.y, -left.z).method_1021(width * 0.5);
        class_243 u = new class_243(up.x, up.y, up.z).method_1021(width * 0.5);
        vertex(builder, centre.method_1020(r).method_1020(u), 0, 0, rgb, alpha, UP);
        vertex(builder, centre.method_1019(r).method_1020(u), 1, 0, rgb, alpha, UP);
        vertex(builder, centre.method_1019(r).method_1019(u), 1, 1, rgb, alpha, UP);
        vertex(builder, centre.method_1020(r).method_1019(u), 0, 1, rgb, alpha, UP);
    }

    /** A ribbon through camera-relative points, turned to face the camera; u across, v the length walked. */
    public static void band(class_287 builder, class_243[] points, double width, int rgb, float alpha) {
        if (alpha <= 0.002f || points.length < 2) return;
        class_243 lastA = null;
        class_243 lastB = null;
        double along = 0.0;
        double lastAlong = 0.0;
        for (int i = 0; i < points.length; i++) {
            class_243 tangent = points[Math.min(i + 1, points.length - 1)].method_1020(points[Math.max(i - 1, 0)]);
            // The camera is the origin, so -point is the way to it.
            class_243 side = tangent.method_1036(points[i].method_1021(-1.0));
            if (side.method_1027() < 1.0e-18) side = UP;
            side = side.method_1029().method_1021(width * 0.5);
            if (i > 0) along += points[i].method_1022(points[i - 1]);
            class_243 a = points[i].method_1020(side);
            class_243 b = points[i].method_1019(side);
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

    /** A level circle of n + 1 points (the last closes it). */
    public static class_243[] circle(class_243 centre, double radius, int n) {
        class_243[] points = new class_243[n + 1];
        for (int i = 0; i <= n; i++) {
            double a = i / (double) n * Math.PI * 2.0;
            points[i] = centre.method_1031(Math.cos(a) * radius, 0.0, Math.sin(a) * radius);
        }
        return points;
    }

    /** Ends the builder and draws it in camera-relative space through the shared mesh; an empty one draws nothing. */
    public static void draw(class_287 builder, boolean pack, int blend, int mode, Vector4f params, float time) {
        class_9801 mesh = builder.method_60794();
        if (mesh == null) return;
        VertexFormat.class_5596 topology = mesh.method_60822().comp_752();
        if (SHARED.upload(mesh)) draw(SHARED, topology, pack, blend, mode, new Matrix4f(), class_243.field_1353, params, time);
    }

    /**
     * Draws a mesh into the main framebuffer. model places it relative to the camera, eye is the
     * camera in the mesh's own space. With pack set it goes through the glow pipeline, which reads
     * the atlas cell of the mode and a strength instead of the mode's params.
     */
    public static void draw(DynamicMesh mesh, VertexFormat.class_5596 topology, boolean pack, int blend, int mode,
                            Matrix4f model, class_243 eye, Vector4f params, float time) {
        GpuDevice device = RenderSystem.getDevice();
        // One mat4 and three vec4s, as ProximaRender lays the block out; uniform | copy-dst usage.
        if (uniforms == null || uniforms.isClosed()) uniforms = device.createBuffer(() -> "SA world scene", 136, 112L);
        // Glows and bands keep their strength in x; solids and the tint are taken as painted.
        float strength = mode == GLOW || mode == BAND ? params.x : 1f;
        Vector4f p = pack ? new Vector4f(GlowAtlas.cell(mode), strength, 0f, 0f) : params;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer data = Std140Builder.onStack(stack, 112)
                .putMat4f(viewRotation().mul(model))
                .putVec4((float) eye.field_1352, (float) eye.field_1351, (float) eye.field_1350, time)
                .putVec4((float) LIGHT.field_1352, (float) LIGHT.field_1351, (float) LIGHT.field_1350, mode)
                .putVec4(p)
                .get();
            device.createCommandEncoder().writeToBuffer(uniforms.slice(), data);
        }
        class_276 main = class_310.method_1551().method_1522();
        class_1044 atlas = GlowAtlas.texture();
        try (RenderPass pass = device.createCommandEncoder()
            .createRenderPass(() -> "SA world", main.method_71639(), OptionalInt.empty(), main.method_71640(), OptionalDouble.empty())) {
            pass.setPipeline(pack ? HalleyPipelines.glow(blend, topology) : HalleyPipelines.proxima(blend, topology));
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
        uniforms = null;
    }

    public static double clamp(double x) {
        return class_3532.method_15350(x, 0.0, 1.0);
    }
}
