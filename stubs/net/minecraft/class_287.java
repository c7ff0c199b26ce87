// Stand-in for Minecraft's BufferBuilder (intermediary class_287): counts vertices, keeps no data.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_287 implements class_4588 {
    private final VertexFormat.class_5596 mode;
    private final VertexFormat format;
    private int vertices;

    class_287(VertexFormat.class_5596 mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    /**
     * No check that the previous vertex got every element of the format; the game's builder throws
     * when one is missing.
     */
    @Override
    public class_4588 method_22912(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_22915(float r, float g, float b, float a) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    /** End; like the game, throws when nothing was built. */
    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) throw new IllegalStateException("BufferBuilder was empty");
        return built;
    }

    /** End, or null when nothing was built. */
    public class_9801 method_60794() {
        if (vertices == 0) return null;
        int indices = mode == VertexFormat.class_5596.field_27382 ? vertices / 4 * 6 : vertices;
        return new class_9801(new class_9801.class_4574(format, vertices, indices, mode,
                VertexFormat.class_5595.field_27373));
    }
}
