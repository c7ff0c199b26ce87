// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the mod and the stand-in game use.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = add("air", 'a');
    public static final class_2248 field_10340 = add("stone", 's');
    public static final class_2248 field_10566 = add("dirt", 's');
    public static final class_2248 field_10219 = add("grass_block", 's');
    public static final class_2248 field_10253 = add("coarse_dirt", 's');
    public static final class_2248 field_10102 = add("sand", 's');
    public static final class_2248 field_10255 = add("gravel", 's');
    public static final class_2248 field_10382 = add("water", 'w');
    public static final class_2248 field_10164 = add("lava", 'w');
    public static final class_2248 field_10431 = add("oak_log", 'x');
    public static final class_2248 field_10503 = add("oak_leaves", 'l');
    public static final class_2248 field_10479 = add("short_grass", 'p');
    public static final class_2248 field_10449 = add("poppy", 'p');
    public static final class_2248 field_10597 = add("vine", 'v');
    public static final class_2248 field_22091 = add("basalt", 'x');
    public static final class_2248 field_23869 = add("blackstone", 's');
    public static final class_2248 field_10194 = add("dirt_path", 'l');
    public static final class_2248 field_10362 = add("farmland", 'l');
    public static final class_2248 field_10491 = add("snow_block", 's');
    public static final class_2248 field_27879 = add("powder_snow", 'n');
    public static final class_2248 field_10092 = add("magma_block", 's');
    public static final class_2248 field_27115 = add("tinted_glass", 'l');
    public static final class_2248 field_10540 = add("obsidian", 's');
    public static final class_2248 field_9987 = add("bedrock", 's');
    public static final class_2248 field_28888 = add("deepslate", 'x');

    private class_2246() {}

    /** Loads this class, which registers the blocks. */
    static void init() {}

    /**
     * Kinds: a air, s solid cube, x solid pillar, l solid but not an opaque full cube, n neither,
     * p plant, v vine, w fluid.
     */
    private static class_2248 add(String name, char kind) {
        class_2960 id = class_2960.method_60656(name);
        class_4970.class_2251 s = class_4970.class_2251.method_9637()
                .method_63500(class_5321.method_29179(class_7924.field_41254, id));
        s.air = kind == 'a';
        s.collision = "sxl".indexOf(kind) >= 0;
        s.opaque = "sx".indexOf(kind) >= 0;
        if (kind == 'w') s.fluid = name;
        // Water and lava become plain blocks here, where the game makes them FluidBlock instances;
        // oak leaves and other blocks with their own game classes are also plain here.
        class_2248 block = switch (kind) {
            case 'x' -> new class_2465(s);
            case 'p' -> new class_2261(s);
            case 'v' -> new class_2541(s);
            default -> new class_2248(s);
        };
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }
}
