// Stand-in for Minecraft's Window (intermediary class_1041): a framebuffer size, settable.
package net.minecraft;

public class class_1041 {
    public int width = 1708;
    public int height = 960;

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }
}
