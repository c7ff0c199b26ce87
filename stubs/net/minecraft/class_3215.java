// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215).
package net.minecraft;

public class class_3215 {
    private final class_1937 world;

    class_3215(class_1937 world) { this.world = world; }
    public class_2818 method_21730(int cx, int cz) { return world.chunks.get(class_1923.method_8331(cx, cz)); }
}
