// Stand-in for blaze3d's CommandEncoder: every GPU command does nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.class_1011;

public interface CommandEncoder {
    default void clearColorAndDepthTextures(GpuTexture color, int argb, GpuTexture depth, double clearDepth) {
    }

    default void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
    }

    default RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor,
            GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass() {
        };
    }

    default void writeToTexture(GpuTexture texture, class_1011 image, int mip, int layer, int dstX, int dstY,
            int width, int height, int srcX, int srcY) {
    }

    default void copyTextureToTexture(GpuTexture source, GpuTexture target, int mip, int dstX, int dstY,
            int srcX, int srcY, int width, int height) {
    }
}
