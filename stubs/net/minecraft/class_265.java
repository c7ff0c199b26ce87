// Stand-in for Minecraft's VoxelShape (intermediary class_265): only full or empty.
package net.minecraft;

public final class class_265 {
    static final class_265 FULL = new class_265(false);
    static final class_265 EMPTY = new class_265(true);
    private final boolean empty;

    private class_265(boolean empty) { this.empty = empty; }
    public boolean method_1110() { return empty; }
}
