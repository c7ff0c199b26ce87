// Stand-in for Minecraft's Registry (intermediary class_2378): id to entry maps, some filled lazily from classpath JSON.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Function<class_2960, T> loader;
    private final Map<class_2960, class_6880.class_6883<T>> entries = new HashMap<>();

    /** loader makes a missing entry on first lookup (data-driven registries), or null for none. */
    public class_2378(class_5321<? extends class_2378<T>> key, Function<class_2960, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        synchronized (registry) {
            if (registry.entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key);
            registry.entries.put(id, new class_6880.class_6883<>(class_5321.method_29179(registry.key, id), entry));
        }
        return entry;
    }

    /** The entry with this id, or null. */
    public synchronized T get(class_2960 id) {
        class_6880.class_6883<T> ref = reference(id);
        return ref == null ? null : ref.comp_349();
    }

    public class_6880.class_6883<T> method_46747(class_5321<T> entry) {
        class_6880.class_6883<T> ref;
        synchronized (this) {
            ref = reference(entry.method_29177());
        }
        if (ref == null) throw new IllegalStateException("Missing element " + entry);
        return ref;
    }

    private class_6880.class_6883<T> reference(class_2960 id) {
        class_6880.class_6883<T> ref = entries.get(id);
        // Entries are made on first lookup here, while the game loads data-driven registries whole
        // from data packs.
        if (ref == null && loader != null) {
            T made = loader.apply(id);
            if (made != null) entries.put(id, ref = new class_6880.class_6883<>(class_5321.method_29179(key, id), made));
        }
        return ref;
    }

    /** A classpath JSON file (the mod's data folder), or null when there is none. */
    static JsonElement readJson(String path) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        InputStream in = context == null ? null : context.getResourceAsStream(path);
        if (in == null) in = class_2378.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return null;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
