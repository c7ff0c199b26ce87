// Stand-in for Minecraft's AbstractTexture (intermediary class_1044): holds inert GPU handles.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 implements AutoCloseable {
    protected GpuTexture field_56974;
    protected GpuTextureView field_60597;
    protected class_12137 field_63613;

    public GpuTexture method_68004() {
        return field_56974;
    }

    public GpuTextureView method_71659() {
        return field_60597;
    }

    public class_12137 method_75484() {
        return field_63613;
    }

    @Override
    public void close() {
        if (field_60597 != null) {
            field_60597.close();
            field_60597 = null;
        }
        if (field_56974 != null) {
            field_56974.close();
            field_56974 = null;
        }
    }
}
