// Stand-in for Minecraft's SoundLoader (intermediary class_4237): a sound file that is there loads as a silent stream, one that isn't fails.
package net.minecraft;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

public class class_4237 {
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeat) {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        if (class_4237.class.getClassLoader().getResource(path) == null) {
            return CompletableFuture.failedFuture(new FileNotFoundException(path));
        }
        return CompletableFuture.completedFuture(() -> {
        });
    }
}
