// Stand-in for Minecraft's NativeImage (intermediary class_1011): only a size, no pixels.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;

    /**
     * No native memory is allocated and the third argument is ignored, unlike the game's
     * NativeImage.
     */
    public class_1011(int width, int height, boolean zeroed) {
        this.width = width;
        this.height = height;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /** setColorArgb; no pixels are kept. */
    public void method_61941(int x, int y, int argb) {
    }

    @Override
    public void close() {
    }
}
