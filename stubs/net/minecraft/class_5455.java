// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): damage types read from the mod's data on first use.
package net.minecraft;

import com.google.gson.JsonObject;

public class class_5455 {
    private static final class_2378<class_8110> DAMAGE_TYPES = new class_2378<>(class_7924.field_42534, id -> {
        var json = class_2378.readJson("data/" + id.method_12836() + "/damage_type/" + id.method_12832() + ".json");
        // No file gives null here; the game loads all damage types, vanilla ones included, with
        // the world.
        if (json == null) return null;
        JsonObject o = json.getAsJsonObject();
        return new class_8110(o.get("message_id").getAsString(), o.has("exhaustion") ? o.get("exhaustion").getAsFloat() : 0f);
    });

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if (key.equals(class_7924.field_42534)) return (class_2378<E>) DAMAGE_TYPES;
        if (key.equals(class_7924.field_41254)) return (class_2378<E>) (Object) class_7923.field_41175;
        if (key.equals(class_7924.field_41266)) return (class_2378<E>) (Object) class_7923.field_41177;
        throw new IllegalStateException("Missing registry: " + key);
    }
}
