// Stand-in for blaze3d's GpuDevice: hands out inert buffers, textures and encoders.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.class_12137;

public interface GpuDevice {
    default GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(usage, size);
    }

    default GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        // Only the size is taken from the data here, and nothing is uploaded, while the real
        // device fills the new buffer with those bytes.
        return new GpuBuffer(usage, data.remaining());
    }

    default CommandEncoder createCommandEncoder() {
        return new CommandEncoder() {
        };
    }

    default GpuTexture createTexture(Supplier<String> label, int usage, TextureFormat format, int width, int height,
            int layers, int mips) {
        return new GpuTexture();
    }

    default GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView();
    }

    default class_12137 createSampler(AddressMode u, AddressMode v, FilterMode min, FilterMode mag, int maxAnisotropy,
            OptionalDouble maxLod) {
        return new class_12137();
    }

    default int getMaxSupportedAnisotropy() {
        // A fixed 16 here, while a real device reports the limit that its graphics backend gives.
        return 16;
    }
}
