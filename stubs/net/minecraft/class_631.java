// Stand-in for Minecraft's ClientChunkManager (intermediary class_631).
package net.minecraft;

public class class_631 {
    private final class_1937 world;

    class_631(class_1937 world) { this.world = world; }
    public boolean method_12123(int cx, int cz) { return world.method_8393(cx, cz); }
}
