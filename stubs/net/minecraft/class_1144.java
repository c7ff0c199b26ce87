// Stand-in for Minecraft's SoundManager (intermediary class_1144): keeps the playing sounds and ticks the tickable ones.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class class_1144 {
    private final class_4237 loader = new class_4237();
    private final List<class_1113> playing = new ArrayList<>();
    private final Map<class_1113, CompletableFuture<class_4234>> streams = new IdentityHashMap<>();

    /** Play: the audio stream is asked for once, as the game does when the sound starts. */
    public void method_4873(class_1113 sound) {
        if (playing.contains(sound)) return;
        playing.add(sound);
        streams.put(sound, sound.getAudioStream(loader, sound.method_4775(), false));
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
