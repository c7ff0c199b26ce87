// Stand-in for Minecraft's ChunkSectionPos (intermediary class_4076): section coordinates.
package net.minecraft;

public final class class_4076 {
    private class_4076() {}

    public static int method_18688(int section) { return section << 4; }
}
