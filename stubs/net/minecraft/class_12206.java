// Stand-in for Minecraft's EnvironmentAttributes (intermediary class_12206): the attributes the mod reads.
package net.minecraft;

public final class class_12206 {
    private class_12206() {
    }

    /** Cloud height, defaulting to the overworld's 192.33. */
    public static final class_12197<Float> field_63748 = new class_12197<>(192.33F);
}
