// Stand-in for Minecraft's DrawContext (intermediary class_332): a live pose stack and a size; drawing does nothing.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    /** The default scaled GUI size, 427x240. */
    public class_332() {
        this(427, 240);
    }

    public class_332(int scaledWidth, int scaledHeight) {
        this.width = scaledWidth;
        this.height = scaledHeight;
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int textureWidth, int textureHeight) {
    }

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int textureWidth, int textureHeight, int argb) {
    }

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int w, int h,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight, int argb) {
    }

    public void method_71048() {
    }
}
