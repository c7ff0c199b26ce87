// Stand-in for blaze3d's RenderSystem: the inert device, shared samplers and index buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_12137;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice() {
    };
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** There is no render thread here, so any thread passes. */
    public static void assertOnRenderThread() {
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        // A new, empty 64-byte buffer on every call, while the real one returns the buffer holding
        // the current projection matrix.
        return new GpuBuffer(128, 64).slice();
    }

    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) {
        return new class_5590();
    }

    /** The game's shared samplers; the real class's intermediary name is not known here, so it is named plainly. */
    public static final class SamplerCache {
        private final class_12137 shared = new class_12137();

        public class_12137 method_75294(FilterMode filter) {
            return shared;
        }
    }

    /** ShapeIndexBuffer: indices for a draw mode, grown on demand. */
    public static final class class_5590 {
        public GpuBuffer method_68274(int count) {
            // A new, empty buffer of count four-byte indices on every call (6 gives 24 bytes),
            // while the real one reuses one filled buffer and grows it.
            return new GpuBuffer(64, count * 4L);
        }

        public VertexFormat.class_5595 method_31924() {
            return VertexFormat.class_5595.field_27373;
        }
    }
}
