// Stand-in for Minecraft's ServerChunkManager (intermediary class_3215).
package net.minecraft;

public class class_3215 {
    private final class_1937 world;
    private final class_3227 light = new class_3227();
    public final class_3898 field_17254;

    class_3215(class_3218 world) {
        this.world = world;
        field_17254 = new class_3898(world);
    }

    public class_2818 method_21730(int cx, int cz) { return world.chunks.get(class_1923.method_8331(cx, cz)); }
    public class_3227 method_12130() { return light; }
}
