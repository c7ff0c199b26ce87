// Stand-in for blaze3d's GpuBuffer: a GPU buffer that only remembers its size and whether it is closed.
package com.mojang.blaze3d.buffers;

/**
 * Drops the usage argument that blaze3d's GpuBuffer keeps, holding only its size and a closed
 * flag.
 */
public class GpuBuffer implements AutoCloseable {
    private final long size;
    private boolean closed;

    public GpuBuffer(int usage, long size) {
        this.size = size;
    }

    public boolean isClosed() {
        return closed;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size);
    }

    @Override
    public void close() {
        closed = true;
    }
}
