// Stand-in for Minecraft's StatusEffects (intermediary class_1294): the effects the mod applies.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5911 = of("weakness");
    public static final class_6880<class_1291> field_5909 = of("slowness");
    public static final class_6880<class_1291> field_5907 = of("resistance");
    public static final class_6880<class_1291> field_5918 = of("fire_resistance");
    public static final class_6880<class_1291> field_5906 = of("slow_falling");

    private class_1294() {}

    private static class_6880<class_1291> of(String name) {
        // A bare effect with no category or colour, unlike the game's effects.
        return new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41208, class_2960.method_60656(name)), new class_1291());
    }
}
