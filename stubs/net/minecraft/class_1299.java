// Stand-in for Minecraft's EntityType (intermediary class_1299): id, size, health and tags of a kind of entity.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = add("player", 0.6f, 1.8f, 1.62f, 20);
    public static final class_1299<class_1309> field_6051 = add("zombie", 0.6f, 1.95f, 1.74f, 20);
    public static final class_1299<class_1309> field_6085 = add("cow", 0.9f, 1.4f, 1.3f, 10);
    public static final class_1299<class_1309> field_6115 = add("sheep", 0.9f, 1.3f, 1.235f, 8);
    public static final class_1299<class_1309> field_6131 = add("armor_stand", 0.5f, 1.975f, 1.7775f, 20);
    public static final class_1299<class_1297> field_6043 = add("item_frame", 0.5f, 0.5f, 0.0f, 0);
    public static final class_1299<class_1542> field_6052 = add("item", 0.25f, 0.25f, 0.2125f, 0);
    public static final class_1299<class_1303> field_6044 = add("experience_orb", 0.5f, 0.5f, 0.425f, 0);

    final class_2960 id;
    final float width;
    final float height;
    final float eyeHeight;
    /**
     * Kept on the type here, while in the game maximum health is an attribute of the living
     * entity.
     */
    final float maxHealth;

    private class_1299(class_2960 id, float width, float height, float eyeHeight, float maxHealth) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
    }

    /** Loads this class, which registers the types. */
    static void init() {}

    private static <T extends class_1297> class_1299<T> add(String name, float width, float height, float eye, float health) {
        class_2960 id = class_2960.method_60656(name);
        return class_2378.method_10230(class_7923.field_41177, id, new class_1299<>(id, width, height, eye, health));
    }

    public boolean method_20210(class_6862<class_1299<?>> tag) { return tag.contains(id); }

    @Override
    public String toString() { return id.toString(); }
}
