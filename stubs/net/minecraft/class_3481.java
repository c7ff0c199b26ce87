// Stand-in for Minecraft's BlockTags (intermediary class_3481): the vanilla block tags the mod reads.
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> field_15503 = of("leaves", "oak_leaves");
    /**
     * Logs holds oak only here; the game's tag has every log, wood and stem kind.
     */
    public static final class_6862<class_2248> field_15475 = of("logs", "oak_log");
    public static final class_6862<class_2248> field_44471 = of("replaceable_by_trees", "oak_leaves", "short_grass", "vine", "water");
    public static final class_6862<class_2248> field_29822 = of("dirt", "dirt", "grass_block", "coarse_dirt");
    public static final class_6862<class_2248> field_15466 = of("sand", "sand");
    public static final class_6862<class_2248> field_25806 = of("base_stone_overworld", "stone", "deepslate");

    private class_3481() {}

    private static class_6862<class_2248> of(String name, String... blocks) {
        class_6862<class_2248> tag = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(name));
        class_6862.define(tag, blocks);
        return tag;
    }
}
