// Stand-in for Minecraft's compass needle angle state (intermediary class_10472): a mixin target.
package net.minecraft;

public class class_10472 {
    public float method_65644(class_1799 stack, class_638 world, class_11566 holder, int seed) {
        // This always returns 0, whereas the game computes the needle angle.
        return 0;
    }
}
