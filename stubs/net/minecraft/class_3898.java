// Stand-in for Minecraft's ServerChunkLoadingManager (intermediary class_3898): plain, every player of the world has its whole land loaded.
package net.minecraft;

import java.util.List;

public class class_3898 {
    private final class_3218 world;

    class_3898(class_3218 world) { this.world = world; }

    /** The players who have the chunk loaded. */
    public List<class_3222> method_17210(class_1923 pos, boolean onlyOnEdge) { return world.method_18456(); }
}
