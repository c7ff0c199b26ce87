// Stand-in for Minecraft's permission levels (intermediary class_12099).
package net.minecraft;

public final class class_12099 {
    public static final class_12099 field_63210 = new class_12099(2);
    public static final class_12099 field_63211 = new class_12099(3);
    public static final class_12099 field_63212 = new class_12099(4);
    final int level;

    private class_12099(int level) { this.level = level; }
}
