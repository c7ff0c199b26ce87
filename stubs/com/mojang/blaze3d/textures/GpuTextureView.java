// Stand-in for blaze3d's GpuTextureView: a view of a texture; closing does nothing.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    @Override
    public void close() {
    }
}
