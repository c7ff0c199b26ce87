// Stand-in for Minecraft's Framebuffer (intermediary class_276): a size and inert attachments.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    public int field_1482;
    public int field_1481;
    private final GpuTexture color = new GpuTexture();
    private final GpuTextureView colorView = new GpuTextureView();
    /**
     * This view is never null here, while the game's framebuffer has no depth attachment when made
     * without depth.
     */
    private final GpuTextureView depthView = new GpuTextureView();

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public GpuTexture method_30277() {
        return color;
    }

    public GpuTextureView method_71639() {
        return colorView;
    }

    public GpuTextureView method_71640() {
        return depthView;
    }
}
