// Stand-in for Minecraft's permission set (intermediary class_12096): what a permission level allows.
package net.minecraft;

public final class class_12096 {
    private final int level;

    public class_12096(int level) { this.level = level; }
    public boolean hasPermission(class_12099 permission) { return level >= permission.level; }
}
