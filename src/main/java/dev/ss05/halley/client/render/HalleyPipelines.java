/*
 * Builds the render pipelines the renderers bind. One is fixed, for drawing a captured film frame
 * on the GUI. The others are built lazily and cached, pairing the proxima vertex shader with
 * either the proxima or the glow fragment shader. The cache key combines fragment, blend and
 * topology, so each combination is built once and the same instance is returned after that. The
 * blend picks the depth and blend state, and any value other than 0, 1 or 2 gives the backdrop
 * variant, which neither tests nor writes depth.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.HalleyAddon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_290;

/**
 * The mod's render pipelines: the film frame drawn on the GUI, and the world/film pipelines of the
 * Proxima shader (assets/shooting_star_addition/shaders/core/proxima.*) and of the glow shader a
 * shader pack is given (core/glow.fsh), one per blend and topology.
 */
public final class HalleyPipelines {

    /**
     * A captured film frame on the GUI: textured, tinted by the vertex colour (the panels fade it
     * through alpha), blended over the screen. The callers flip v by handing in a negative region
     * height, so the pipeline samples as given.
     */
    public static final RenderPipeline FILM_FRAME = RenderPipeline.builder()
        .withLocation(HalleyAddon.id("pipeline/film_frame"))
        .withVertexShader(HalleyAddon.id("core/film_frame"))
        .withFragmentShader(HalleyAddon.id("core/film_frame"))
        .withUniform("DynamicTransforms", class_10789.field_60031)
        .withUniform("Projection", class_10789.field_60031)
        .withSampler("Sampler0")
        .withBlend(BlendFunction.TRANSLUCENT)
        .withDepthWrite(false)
        .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
        .withCull(false)
        .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
        .build();

    /** Built on first use; the render thread is the only caller. */
    private static final Map<String, RenderPipeline> CACHE = new HashMap<>();

    private HalleyPipelines() {}

    /** Blend 0 opaque, 1 additive, 2 blended, 3 backdrop (drawn first, under everything). */
    public static RenderPipeline proxima(int blend, VertexFormat.class_5596 topology) {
        // Each topology gets its own pipeline because the vertex mode is fixed in it.
        return pipeline("proxima", blend, topology);
    }

    /**
     * The pack-friendly twin of {@link #proxima} for Gfx's quads: the same vertices and uniform
     * blocks, but plain texture-times-colour from the glow atlas in Sampler0, which a shader pack
     * can shade like any textured geometry.
     */
    public static RenderPipeline glow(int blend) {
        // Always quads, matching Gfx, which builds only quad meshes.
        return pipeline("glow", blend, VertexFormat.class_5596.field_27382);
    }

    private static RenderPipeline pipeline(String fragment, int blend, VertexFormat.class_5596 topology) {
        // Example: proxima with blend 3 and triangles gives the key proxima_3_triangles, which is
        // also its location under pipeline/.
        String key = fragment + "_" + blend + (topology == VertexFormat.class_5596.field_27382 ? "_quads" : "_triangles");
        return CACHE.computeIfAbsent(key, k -> {
            RenderPipeline.Builder builder = RenderPipeline.builder()
                .withLocation(HalleyAddon.id("pipeline/" + k))
                .withVertexShader(HalleyAddon.id("core/proxima"))
                .withFragmentShader(HalleyAddon.id("core/" + fragment))
                .withUniform("Projection", class_10789.field_60031)
                .withUniform("ProximaScene", class_10789.field_60031)
                .withSampler("Sampler0")
                .withSampler("Sampler1")
                // Bands and glows are seen from both sides, and the sphere builders don't promise a
                // winding, so nothing is culled.
                .withCull(false)
                .withVertexFormat(class_290.field_1577, topology);
            switch (blend) {
                // Opaque draws write depth and test less-or-equal, so later additive and
                // translucent draws behind them are hidden.
                case Gfx.OPAQUE -> builder.withoutBlend().withDepthWrite(true).withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST);
                // Source alpha times colour, added: alpha fades a glow without darkening what is behind.
                case Gfx.ADDITIVE -> builder.withBlend(BlendFunction.LIGHTNING).withDepthWrite(false)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST);
                // Alpha-over blending. Depth is tested but not written, so overlapping translucent
                // layers do not cut each other out.
                case Gfx.BLENDED -> builder.withBlend(BlendFunction.TRANSLUCENT).withDepthWrite(false)
                    .withDepthTestFunction(DepthTestFunction.LEQUAL_DEPTH_TEST);
                // The backdrop sits at 40 units but must stay behind every later draw: no depth at all.
                default -> builder.withoutBlend().withDepthWrite(false).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST);
            }
            return builder.build();
        });
    }
}
