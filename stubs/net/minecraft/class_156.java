// Stand-in for Minecraft's Util (intermediary class_156): the worker executor.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class class_156 {
    private class_156() {
    }

    public static Executor method_18349() {
        // The JVM common pool here, not the game's own worker pool.
        return ForkJoinPool.commonPool();
    }
}
