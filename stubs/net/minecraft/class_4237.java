// Stand-in for Minecraft's SoundLoader (intermediary class_4237): the built-in sounds load as silent streams.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_4237 {
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeat) {
        return CompletableFuture.completedFuture(() -> {
        });
    }
}
