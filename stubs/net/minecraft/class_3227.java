// Stand-in for Minecraft's ServerLightingProvider (intermediary class_3227): plain, there is no light to compute, so each chunk is lit at once.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_3227 extends class_3568 {
    /** initializeLight. */
    public CompletableFuture<class_2791> method_51285(class_2791 chunk, boolean lit) {
        return CompletableFuture.completedFuture(chunk);
    }

    /** light. */
    public CompletableFuture<class_2791> method_17310(class_2791 chunk, boolean lit) {
        return CompletableFuture.completedFuture(chunk);
    }
}
