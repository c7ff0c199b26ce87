// Stand-in for Minecraft's TickableSoundInstance (intermediary class_1117).
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** Done. */
    boolean method_4793();

    /** Tick. */
    void method_16896();
}
