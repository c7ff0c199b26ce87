/*
 * Draws SA-02's transient effects for each active moonfall in three phases chosen by the plan
 * clock. Before contact it draws a fire trail and glows, scaled by how fast the centre moves. For
 * RING ticks after contact it draws a spreading dust ring. With a core, once the roll is over, it
 * draws a throbbing haze that fades toward MoonFx.END. Positions are made relative to Gfx's eye
 * before drawing, and render and submitForShaderPack choose between the normal path and the
 * shader-pack path, so each frame draws once.
 */
package dev.ss05.halley.client.luna.render;

import dev.ss05.halley.MoonPlan;
import dev.ss05.halley.client.FilmView;
import dev.ss05.halley.client.HalleyFx;
import dev.ss05.halley.client.luna.MoonFx;
import dev.ss05.halley.client.render.Gfx;
import dev.ss05.halley.client.render.ShaderPacks;
import dev.ss05.halley.client.sky.HalleySky;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_287;
import net.minecraft.class_310;

import org.joml.Vector4f;

/**
 * SA-02's effects around the moon: the air burning in front of it and the fire trail behind on
 * the way down, the dust ring running out over the ground from the contact, and the molten core's
 * heat once it lies at rest (when the plan has one).
 */
public final class MoonRenderer {
    private static final int FIRE = 0xFF8A3C;
    private static final int EMBER = 0xFFC27A;
    private static final int DUST = 0xCFC6B4;
    private static final int MOLTEN = 0xFF5A1E;
    /** Plan ticks the dust ring runs out for. */
    private static final double RING = 80.0;

    private MoonRenderer() {}

    public static void render(WorldRenderContext context) {
        // Exactly one of the two entry points draws, depending on whether a shader pack is active.
        if (!ShaderPacks.active()) draw(false);
    }

    public static void submitForShaderPack(WorldRenderContext context) {
        if (ShaderPacks.active()) draw(true);
    }

    /** The effects draw only through Gfx's shared mesh and uniform block. */
    public static void release() {
        Gfx.release();
    }

    private static void draw(boolean pack) {
        // Skips drawing with no world, no moonfall or when Gfx hides the Luna view.
        if (class_310.method_1551().field_1687 == null || MoonFx.active().isEmpty() || !Gfx.shows(FilmView.LUNA)) return;
        float partial = HalleyFx.framePartial();
        float time = Gfx.clock();
        class_243 eye = Gfx.eye();
        for (MoonFx fx : MoonFx.active()) {
            MoonPlan plan = fx.plan;
            double t = fx.time(partial);
            double r = plan.params.moonRadius();
            class_243 centre = plan.centre(t);
            // Centre minus its position one plan tick earlier, so the length is blocks per tick.
            class_243 motion = centre.method_1020(plan.centre(t - 1.0));
            // The burn follows the fall's speed: full from two blocks a tick, out during the roll.
            float heat = (float) Gfx.clamp(motion.method_1033() / 2.0) * (HalleySky.behindClouds(centre) ? 0.4f : 1.0f);
            if (heat > 0.002f && t < MoonPlan.CONTACT) {
                class_243[] trail = new class_243[16];
                // Sixteen past centres two plan ticks apart, trailing back 30 ticks, each relative
                // to the eye.
                for (int i = 0; i < trail.length; i++) trail[i] = plan.centre(t - i * 2.0).method_1020(eye);
                class_287 builder = Gfx.begin();
                Gfx.band(builder, trail, 1.6 * r, FIRE, 0.35f * heat);
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.BAND, new Vector4f(1.4f, 3.0f, 0f, 0f), time);
                builder = Gfx.begin();
                // The front glow sits 0.9 radii ahead along the unit motion vector, on the leading
                // face of the moon.
                class_243 front = centre.method_1019(motion.method_1029().method_1021(r * 0.9)).method_1020(eye);
                Gfx.glow(builder, front, 3.2 * r, EMBER, 0.8f * heat);
                Gfx.glow(builder, centre.method_1020(eye), 2.6 * r, FIRE, 0.35f * heat);
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.GLOW, new Vector4f(1.6f, 0f, 0f, 0f), time);
            }
            double since = t - MoonPlan.CONTACT;
            // The ring is drawn only for the first RING plan ticks after contact.
            if (since >= 0.0 && since < RING) {
                // At since = 40, k = 0.5: the radius is 2.25 crater radii, the band is 11 wide and
                // the alpha is 0.35.
                double k = since / RING;
                // Centred one block above the target, so the band sits over the ground rather than
                // in it.
                class_243[] ring = Gfx.circle(plan.target.method_1020(eye).method_1031(0.0, 1.0, 0.0),
                    plan.params.craterRadius() * (1.0 + 2.5 * k), 96);
                class_287 builder = Gfx.begin();
                Gfx.band(builder, ring, 6.0 + 10.0 * k, DUST, (float) (0.7 * (1.0 - k)));
                Gfx.draw(builder, pack, Gfx.BLENDED, Gfx.BAND, new Vector4f(1.0f, 0f, 0f, 0f), time);
            }
            // Only plans with a core show the haze, and only after the roll ends.
            if (plan.params.core() && t >= MoonPlan.CONTACT + MoonPlan.ROLL) {
                class_2338 core = plan.core;
                // The core is inside the blocks, so its heat shows as a haze over the moon's top.
                class_243 at = new class_243(core.method_10263() + 0.5, core.method_10264() + 0.5 + r * 1.05,
                    core.method_10260() + 0.5).method_1020(eye);
                // A slow throb, fading out over the effect's last 100 ticks.
                float glow = (float) ((0.6 + 0.4 * Math.sin(t * 0.15)) * Gfx.clamp((MoonFx.END - t) / 100.0));
                class_287 builder = Gfx.begin();
                Gfx.glow(builder, at, 1.2 * r, MOLTEN, 0.6f * glow);
                Gfx.draw(builder, pack, Gfx.ADDITIVE, Gfx.GLOW, new Vector4f(1.4f, 0f, 0f, 0f), time);
            }
        }
    }
}
