// Stand-in for Minecraft's GameRenderer (intermediary class_757): holds the camera; rendering a frame does nothing.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();

    public void method_3192(class_9779 tickCounter, boolean tick) {
    }

    public class_4184 method_19418() {
        return camera;
    }
}
