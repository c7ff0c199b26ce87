// Stand-in for Minecraft's Registries (intermediary class_7923): the static registries.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254, null);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266, null);

    static {
        // vanilla blocks and entity types register as their holders load, so load them before any lookup
        class_2246.init();
        class_1299.init();
    }

    private class_7923() {}
}
