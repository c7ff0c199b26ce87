// Stand-in for Minecraft's PersistentStateManager (intermediary class_26): one state per id, saved as JSON through its codec.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * The game keeps each state as compressed NBT in <id>.dat under the world's data folder; this stub
 * writes pretty-printed JSON to <id>.json, and reads nothing until load has set a folder.
 */
public class class_26 {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private record Held(class_10741<?> type, class_18 state) {}

    private final Map<String, Held> held = new HashMap<>();
    private Path dir;

    @SuppressWarnings("unchecked")
    public synchronized <T extends class_18> T method_17924(class_10741<T> type) {
        Held h = held.get(type.id);
        if (h == null) held.put(type.id, h = new Held(type, read(type)));
        return (T) h.state();
    }

    private <T extends class_18> T read(class_10741<T> type) {
        Path file = dir == null ? null : dir.resolve(type.id + ".json");
        if (file == null || !Files.exists(file)) return type.factory.get();
        try {
            return type.codec.decodeJson(JsonParser.parseString(Files.readString(file)));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Writes every dirty state to dir/<id>.json and marks it clean. */
    public synchronized void save(Path dir) {
        try {
            Files.createDirectories(dir);
            for (Held h : held.values()) {
                if (!h.state().method_79()) continue;
                Files.writeString(dir.resolve(h.type().id + ".json"), GSON.toJson(encode(h.type(), h.state())));
                h.state().method_78(false);
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** From now on states are read from dir/<id>.json on their first get; held states are dropped. */
    public synchronized void load(Path dir) {
        this.dir = dir;
        held.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_18> JsonElement encode(class_10741<T> type, class_18 state) {
        return type.codec.encodeJson((T) state);
    }
}
