// Stand-in for Minecraft's BuiltBuffer (intermediary class_9801): draw parameters and an empty vertex buffer.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

public class class_9801 implements AutoCloseable {
    private final class_4574 parameters;

    class_9801(class_4574 parameters) {
        this.parameters = parameters;
    }

    public class_4574 method_60822() {
        return parameters;
    }

    /** The vertex bytes; none are kept here. */
    public ByteBuffer method_60818() {
        return ByteBuffer.allocate(0);
    }

    /**
     * Frees nothing, while the game's releases the vertex and index memory.
     */
    @Override
    public void close() {
    }

    /** DrawParameters: format, vertex count, index count, mode, index type. */
    public record class_4574(VertexFormat comp_749, int comp_750, int comp_751, VertexFormat.class_5596 comp_752,
            VertexFormat.class_5595 comp_753) {
    }
}
