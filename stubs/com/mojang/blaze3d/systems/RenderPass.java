// Stand-in for blaze3d's RenderPass: binds and draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_12137;

public interface RenderPass extends AutoCloseable {
    default void setPipeline(RenderPipeline pipeline) {
    }

    default void setUniform(String name, GpuBufferSlice slice) {
    }

    default void setUniform(String name, GpuBuffer buffer) {
    }

    default void bindTexture(String name, GpuTextureView view, class_12137 sampler) {
    }

    default void setVertexBuffer(int slot, GpuBuffer buffer) {
    }

    default void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 indexType) {
    }

    default void drawIndexed(int baseVertex, int firstIndex, int count, int instances) {
    }

    default void draw(int first, int count) {
    }

    @Override
    default void close() {
    }
}
