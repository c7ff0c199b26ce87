/*
 * Keeps a 64 by 16 RGBA texture that the glow pipeline samples under a shader pack, and repaints
 * it from HalleySky's tint, strength and flash. paint therefore shows whatever HalleySky.update
 * last computed. cell maps a Gfx mode to the 16-pixel column the glow shader reads. texture
 * creates the GPU texture and registers it with the texture manager on first use, and again once
 * the one held has been closed.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.TextureFormat;

import dev.ss05.halley.HalleyAddon;
import dev.ss05.halley.client.sky.HalleySky;

import net.minecraft.class_1011;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.jspecify.annotations.Nullable;

/**
 * The glow atlas a shader pack samples instead of the Proxima shader's procedural glows: four
 * 16-pixel cells in a row, solid white, a round glow, a band's cross-section and the sky tint,
 * repainted each frame from the running effects (the sky's flash widens the glow, the tint cell
 * carries the sky's colour). Registered under {@link #ID} so it is found like any texture.
 */
public final class GlowAtlas {
    private static final class_2960 ID = HalleyAddon.id("glow_atlas");
    private static final int CELL = 16;
    private static final int CELLS = 4;
    private static @Nullable Atlas atlas;

    private GlowAtlas() {}

    /** The cell the glow shader reads for a Gfx mode. */
    static int cell(int mode) {
        // SOLID and any unlisted mode fall to cell 0, which is plain white.
        return switch (mode) {
            case Gfx.GLOW -> 1;
            case Gfx.BAND -> 2;
            case Gfx.TINT -> 3;
            default -> 0;
        };
    }

    public static void paint() {
        class_1044 texture = texture();
        int tint = HalleySky.tint();
        float strength = HalleySky.strength();
        // A flash pushes the glow's falloff from quadratic towards linear: a fatter, hotter core.
        double falloff = 2.0 - HalleySky.flash();
        try (class_1011 image = new class_1011(CELL * CELLS, CELL, false)) {
            for (int y = 0; y < CELL; y++) {
                for (int x = 0; x < CELL * CELLS; x++) {
                    // Pixel centres are mapped into -1..1 within each cell, so the round glow
                    // reaches zero at the edge of its disc.
                    double u = (x % CELL + 0.5) / CELL * 2.0 - 1.0;
                    double v = (y + 0.5) / CELL * 2.0 - 1.0;
                    double alpha = switch (x / CELL) {
                        case 0 -> 1.0;
                        case 1 -> Math.pow(Math.max(0.0, 1.0 - Math.hypot(u, v)), falloff);
                        // The band cell depends on u alone: full in the middle and 0 at both side
                        // edges.
                        case 2 -> Math.pow(1.0 - Math.abs(u), 2.0);
                        default -> strength;
                    };
                    int rgb = x / CELL == 3 ? tint : 0xFFFFFF;
                    // Alpha is clamped to 0..1 and packed into the top byte above the 24-bit
                    // colour.
                    image.method_61941(x, y, (int) Math.round(Gfx.clamp(alpha) * 255.0) << 24 | rgb & 0xFFFFFF);
                }
            }
            // Uploads the whole image at mip 0 into the texture's origin.
            RenderSystem.getDevice().createCommandEncoder()
                .writeToTexture(texture.method_68004(), image, 0, 0, 0, 0, image.method_4307(), image.method_4323(), 0, 0);
        }
    }

    /** The atlas, created and registered on first use, and again if the texture manager closed it. */
    static class_1044 texture() {
        // ready() turns false once the texture has been closed, which forces a fresh atlas and a
        // new registration here.
        if (atlas == null || !atlas.ready()) {
            atlas = new Atlas();
            class_310.method_1551().method_1531().method_4616(ID, atlas);
        }
        return atlas;
    }

    private static final class Atlas extends class_1044 {
        Atlas() {
            GpuDevice device = RenderSystem.getDevice();
            // Copy-dst | texture-binding usage; one mip, the cells are tiny.
            this.field_56974 = device.createTexture(ID::toString, 5, TextureFormat.RGBA8, CELL * CELLS, CELL, 1, 1);
            this.field_60597 = device.createTextureView(this.field_56974);
            // From the shared cache, so closing the atlas never closes it.
            this.field_63613 = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
        }

        boolean ready() {
            // A texture that is missing or closed means the atlas has to be rebuilt.
            return this.field_56974 != null && !this.field_56974.isClosed();
        }
    }
}
