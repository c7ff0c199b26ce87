/*
 * Draws every running comet for the frame in up to three additive passes: the tail as two stacked
 * bands, the head as two nested glows, and a dust glow over the touchdown around impact. render is
 * the world-pass entry point and submitForShaderPack is the pack's. Both read the same per-frame
 * ShaderPacks flag, so only one of them draws in a given frame. Each pass ends its builder through
 * Gfx.draw before the next Gfx.begin, as the shared tessellator requires. Every position is made
 * relative to one eye read per frame.
 */
package dev.ss05.halley.client.render;

import dev.ss05.halley.HalleyPlan;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.sky.HalleySky;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;

import org.joml.Vector4f;

/**
 * SA-01's comet in the world: the head (a white core in a blue-green coma), the tail along the path
 * it came in on, and the glow over the touchdown as it lands and ploughs. Everything is additive
 * light, drawn from each running comet's plan at this frame's strike time.
 */
public final class CometRenderer {
    private static final int CORE = 0xFFFFFF;
    private static final int COMA = 0x9FD8FF;
    private static final int TAIL = 0x7FB0FF;
    private static final int DUST = 0xFFD9A0;

    private CometRenderer() {}

    public static void render(WorldRenderContext context) {
        // The sky has no END_MAIN listener of its own; it goes first here, under the comet.
        HalleySky.render(context);
        // The sky above returns on its own when a pack is active, so only the comet needs this
        // check.
        if (!ShaderPacks.active()) draw(false);
    }

    public static void submitForShaderPack(WorldRenderContext context) {
        if (ShaderPacks.active()) draw(true);
    }

    /** The comet draws only through Gfx's shared mesh and uniform block. */
    public static void release() {
        Gfx.release();
    }

    private static void draw(boolean pack) {
        // Nothing is drawn without a world, without a running comet, or when the film or skill
        // filter hides the Halley station.
        if (class_310.method_1551().field_1687 == null || HalleyFx.active().isEmpty() || !Gfx.shows(FilmView.HALLEY)) return;
        float partial = HalleyFx.framePartial();
        // The clock drives the shaders' flicker. The eye is read once, so every comet and pass
        // this frame shares the same camera-relative origin.
        float time = Gfx.clock();
        class_243 eye = Gfx.eye();
        for (HalleyFx fx : HalleyFx.active()) {
            HalleyPlan plan = fx.plan;
            double t = fx.time(partial);
            double scale = plan.params.scale();
            class_243 head = plan.comet(t);
            // Blocks moved over the last tick: the head fades as the plough brings it to a stop.
            float moving = (float) Gfx.clamp(head.method_1022(plan.comet(t - 1.0)) / 0.5);
            // Behind the cloud deck only a smudge of it shows.
            float seen = moving * (HalleySky.behindClouds(head) ? 0.3f : 1.0f);
            // Below this threshold the head and tail are skipped, but the dust below still runs,
            // because it stays lit after the head has stopped.
            if (seen > 0.002f) {
                // The tail follows the path: 24 samples 1.5 ticks apart, camera-relative.
                class_243[] tail = new class_243[24];
                // Sample 0 is the head itself, so the tail starts at the head and reaches 23 × 1.5
                // = 34.5 ticks back along the path.
                for (int i = 0; i < tail.length; i++) tail[i] = plan.comet(t - i * 1.5).method_1020(eye);
                class_287 builder = Gfx.begin();
                // A wide, faint tail band sits under a narrow, brighter core band; at scale 1 they
                // are 5 and 1.6 blocks wide.
                Gfx.band(builder, tail, 5.0 * scale, TAIL, 0.55f * seen);
                Gfx.band(builder, tail, 1.6 * scale, CORE, 0.8f * seen);
                // Without a pack the shader gets (1.6, 3.0) as band params; with one, Gfx swaps
                // these for the band's atlas cell and keeps 1.6 as the strength.
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.BAND, new Vector4f(1.6f, 3.0f, 0f, 0f), time);
                builder = Gfx.begin();
                class_243 at = head.method_1020(eye);
                // At scale 1 the coma is 26 blocks across around a 9-block core, and the core
                // takes the full visibility as its alpha.
                Gfx.glow(builder, at, 26.0 * scale, COMA, 0.5f * seen);
                Gfx.glow(builder, at, 9.0 * scale, CORE, seen);
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.GLOW, new Vector4f(1.6f, 0f, 0f, 0f), time);
            }
            // Dust lit by the head over the touchdown: rising on the last 40 ticks of the fall,
            // dying away over 60 ticks from the impact.
            double dust = Gfx.clamp((t - HalleyPlan.FALL + 40.0) / 40.0) * (1.0 - Gfx.clamp((t - plan.impact) / 60.0));
            // Example: at t = FALL - 20, before impact, dust is 20 / 40 = 0.5, so the touchdown
            // glow gets alpha 0.35 and the head glow 0.25.
            if (dust > 0.002) {
                class_287 builder = Gfx.begin();
                // The touchdown glow sits 2 blocks above the spot, while the second dust glow
                // follows the head.
                Gfx.glow(builder, plan.touchdown.method_1020(eye).method_1031(0.0, 2.0, 0.0), 40.0 * scale, DUST, (float) (0.7 * dust));
                Gfx.glow(builder, head.method_1020(eye), 18.0 * scale, DUST, (float) (0.5 * dust));
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.GLOW, new Vector4f(1.2f, 0f, 0f, 0f), time);
            }
        }
    }
}
