// Stand-in for Minecraft's projection uniform buffer (intermediary class_11286): hands back an inert slice.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

public class class_11286 implements AutoCloseable {
    private final GpuBuffer buffer = new GpuBuffer(128, 64);

    public class_11286(String label) {
    }

    public GpuBufferSlice method_71123(Matrix4f projection) {
        // The matrix is never written, so every call returns the same slice.
        return buffer.slice();
    }

    @Override
    public void close() {
        buffer.close();
    }
}
