// Stand-in for blaze3d's GpuTexture: a texture handle that only knows whether it is closed.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
