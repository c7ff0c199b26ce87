/*
 * Keeps one GPU vertex buffer under a label and refills it from each built mesh. upload makes a
 * new buffer only when there is none usable or the data outgrows it, and otherwise writes into it
 * in place. It then records the game's sequential index buffer, its index type and the count that
 * draw needs. draw does nothing until an upload has succeeded. close drops the vertex buffer so
 * the next upload starts over; the index buffer is never closed here.
 */
package dev.ss05.halley.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss05.halley.HalleyAddon;

import java.nio.ByteBuffer;

import net.minecraft.class_9801;

import org.jspecify.annotations.Nullable;

/**
 * A vertex buffer on the GPU that built meshes are uploaded into, reused while they fit, and drawn
 * through the game's shared sequential index buffer. After close() the next upload creates it
 * again, so a static mesh survives a disconnect.
 */
public final class DynamicMesh implements AutoCloseable {
    /** USAGE_VERTEX (32) | USAGE_COPY_DST (8): later uploads copy into the same buffer. */
    private static final int USAGE = 40;
    private final String label;
    private @Nullable GpuBuffer vertices;
    /**
     * The byte size the current vertex buffer was created with; any later data up to this size is
     * written in place.
     */
    private long capacity;
    private @Nullable GpuBuffer indices;
    /**
     * The index type and count of the last successful upload; a count of 0 means there is nothing
     * to draw.
     */
    private VertexFormat.class_5595 indexType = VertexFormat.class_5595.field_27373;
    private int indexCount;

    public DynamicMesh(String label) {
        this.label = label;
    }

    /**
     * Uploads and consumes the built mesh. False (and nothing to draw) when it is empty or the GPU
     * refused it.
     */
    public boolean upload(class_9801 mesh) {
        // Cleared first, so an empty or failed upload makes draw a no-op instead of drawing stale
        // indices over new data.
        this.indexCount = 0;
        // Try-with-resources closes the built mesh on every path, including the early returns.
        try (mesh) {
            class_9801.class_4574 drawn = mesh.method_60822();
            // A mesh with no vertices or no indices is not uploaded.
            if (drawn.comp_750() == 0 || drawn.comp_751() == 0) return false;
            ByteBuffer data = mesh.method_60818();
            GpuDevice device = RenderSystem.getDevice();
            // A new buffer is made when there is none, the old one was closed elsewhere, or the
            // data is larger. It is sized to exactly this data, so later smaller meshes reuse it.
            if (this.vertices == null || this.vertices.isClosed() || data.remaining() > this.capacity) {
                if (this.vertices != null) this.vertices.close();
                // Nulled before creating, so a throw from createBuffer does not leave a closed
                // buffer in the field.
                this.vertices = null;
                this.capacity = data.remaining();
                this.vertices = device.createBuffer(() -> this.label, USAGE, data);
            } else {
                device.createCommandEncoder().writeToBuffer(this.vertices.slice(), data);
            }
            // Quads (4 vertices, 6 indices) and triangles alike index through the game's shared
            // sequential buffer, grown to this count; it is never ours to close.
            RenderSystem.class_5590 shape = RenderSystem.getSequentialBuffer(drawn.comp_752());
            this.indices = shape.method_68274(drawn.comp_751());
            this.indexType = shape.method_31924();
            this.indexCount = drawn.comp_751();
            return true;
        } catch (RuntimeException e) {
            HalleyAddon.LOG.warn("Could not upload {}: {}", this.label, e.toString());
            return false;
        }
    }

    public void draw(RenderPass pass) {
        // Also covers a buffer closed by close or by the device after the upload.
        if (this.indexCount == 0 || this.vertices == null || this.vertices.isClosed() || this.indices == null) return;
        pass.setVertexBuffer(0, this.vertices);
        pass.setIndexBuffer(this.indices, this.indexType);
        pass.drawIndexed(0, 0, this.indexCount, 1);
    }

    @Override
    public void close() {
        // Only the vertex buffer is closed; the index buffer belongs to the game.
        if (this.vertices != null) this.vertices.close();
        this.vertices = null;
        this.indices = null;
        this.capacity = 0;
        this.indexCount = 0;
    }
}
