// Stand-in for Minecraft's ToastManager (intermediary class_374): a mixin target; drawing does nothing.
package net.minecraft;

public class class_374 {
    public void method_1996(class_332 context) {
    }
}
