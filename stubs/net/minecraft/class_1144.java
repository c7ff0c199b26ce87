// Stand-in for Minecraft's SoundManager (intermediary class_1144): keeps the playing sounds, ticks the tickable ones, and refuses events that no sounds.json declares.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_1144 {
    private static final Logger LOG = LoggerFactory.getLogger("Sound manager");
    /** Each namespace's assets/<ns>/sounds.json, read on first use; an empty object when there is none. */
    private final Map<String, JsonObject> declared = new HashMap<>();
    private final class_4237 loader = new class_4237();
    private final List<class_1113> playing = new ArrayList<>();
    private final Map<class_1113, CompletableFuture<class_4234>> streams = new IdentityHashMap<>();

    /**
     * Play: an event that no sounds.json declares is refused with a log line, as in the game; else
     * the audio stream of its first file (assets/<ns>/sounds/<name>.ogg) is asked for once.
     */
    public void method_4873(class_1113 sound) {
        if (playing.contains(sound)) return;
        class_2960 id = sound.method_4775();
        JsonObject event = declared.computeIfAbsent(id.method_12836(), ns -> {
            JsonElement json = class_2378.readJson("assets/" + ns + "/sounds.json");
            return json == null ? new JsonObject() : json.getAsJsonObject();
        }).getAsJsonObject(id.method_12832());
        if (event == null) {
            LOG.warn("Unable to play unknown soundEvent: {}", id);
            return;
        }
        // Only the first entry is used, whereas the game picks among the entries by weight. An
        // empty or missing sounds array throws here, whereas the game warns of an empty sound
        // event and plays nothing.
        JsonElement first = event.getAsJsonArray("sounds").get(0);
        class_2960 file = class_2960.method_60654(first.isJsonObject() ? first.getAsJsonObject().get("name").getAsString()
                : first.getAsString());
        playing.add(sound);
        streams.put(sound, sound.getAudioStream(loader,
                class_2960.method_60655(file.method_12836(), "sounds/" + file.method_12832() + ".ogg"), false));
        System.out.println("[sound] play " + sound.method_4775());
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) closeStream(sound);
    }

    /** Listener update from the camera; a mixin target. */
    public void method_4876(class_4184 camera) {
    }

    /** Stand-in only: the stand-in game calls this each client tick; done sounds stop. */
    public void tick() {
        for (class_1113 sound : List.copyOf(playing)) {
            if (sound instanceof class_1117 tickable) {
                if (!tickable.method_4793()) tickable.method_16896();
                if (tickable.method_4793()) method_4870(sound);
            }
        }
    }

    /** Stand-in only: the sounds playing now, oldest first. */
    public List<class_1113> playing() {
        return List.copyOf(playing);
    }

    /** Stand-in only: the audio stream a playing sound was given (its future may hold a failure). */
    public CompletableFuture<class_4234> stream(class_1113 sound) {
        return streams.get(sound);
    }

    private void closeStream(class_1113 sound) {
        CompletableFuture<class_4234> stream = streams.remove(sound);
        if (stream != null) stream.thenAccept(s -> {
            try {
                s.close();
            } catch (Exception ignored) {
                // Closing a finished stream can't fail in a way that matters here.
            }
        });
    }
}
