// Stand-in for Minecraft's EnumProperty (intermediary class_2754): an enum-valued property.
package net.minecraft;

/**
 * Keeps no list of allowed values, unlike the game's EnumProperty.
 */
public final class class_2754<T extends Enum<T>> extends class_2769<T> {
    private class_2754(String name, Class<T> type) { super(name, type); }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type);
    }
}
