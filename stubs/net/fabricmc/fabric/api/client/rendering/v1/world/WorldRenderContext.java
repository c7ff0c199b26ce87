// Stand-in for Fabric API's WorldRenderContext: only the game renderer (renderers reach the camera through it or class_310).
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_757;

@FunctionalInterface
public interface WorldRenderContext {
    class_757 gameRenderer();
}
