// Stand-in for Minecraft's TagKey (intermediary class_6862): tags and their members.
package net.minecraft;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    private static final Map<class_6862<?>, Set<class_2960>> MEMBERS = new HashMap<>();

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** Vanilla tags are written out in class_3481; the game would read them from its jar. */
    static synchronized void define(class_6862<?> tag, String... ids) {
        Set<class_2960> members = new HashSet<>();
        for (String id : ids) members.add(class_2960.method_60656(id));
        MEMBERS.put(tag, members);
    }

    /** Whether the entry with this id is in the tag; other tags are read on first use from data/<ns>/tags/<registry>/<name>.json. */
    public boolean contains(class_2960 entry) { return members(this).contains(entry); }

    private static synchronized Set<class_2960> members(class_6862<?> tag) {
        Set<class_2960> members = MEMBERS.get(tag);
        if (members != null) return members;
        members = new HashSet<>();
        // stored first, so a tag that names itself ends instead of looping
        MEMBERS.put(tag, members);
        JsonElement json = class_2378.readJson("data/" + tag.comp_327.method_12836() + "/tags/"
                + tag.comp_326.method_29177().method_12832() + "/" + tag.comp_327.method_12832() + ".json");
        if (json == null) return members;
        for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) {
            // An object entry's required flag is ignored here; the game leaves out an optional
            // entry whose id doesn't exist.
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) members.addAll(members(new class_6862<>(tag.comp_326, class_2960.method_60654(id.substring(1)))));
            else members.add(class_2960.method_60654(id));
        }
        return members;
    }
}
