// Stand-in for blaze3d's Std140Builder: packs uniform values into a plain heap buffer (no native stack is used).
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4fc;
import org.joml.Vector4fc;
import org.lwjgl.system.MemoryStack;

public final class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /** The stack is ignored: touching it would need LWJGL's natives. */
    public static Std140Builder onStack(MemoryStack stack, int size) {
        return new Std140Builder(ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()));
    }

    public Std140Builder putMat4f(Matrix4fc matrix) {
        float[] m = matrix.get(new float[16]);
        for (float f : m) buffer.putFloat(f);
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc v) {
        return putVec4(v.x(), v.y(), v.z(), v.w());
    }

    public ByteBuffer get() {
        return buffer.flip();
    }
}
