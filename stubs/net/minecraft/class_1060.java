// Stand-in for Minecraft's TextureManager (intermediary class_1060): a real id-to-texture map.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }

    /** Like the game, an unknown id gets a resource texture registered for it. */
    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, class_1049::new);
    }

    /** Registers the texture; the image loading it would do is left out. */
    public void method_65876(class_2960 id, class_1049 texture) {
        method_4616(id, texture);
    }
}
