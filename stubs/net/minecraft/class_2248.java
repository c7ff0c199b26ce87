// Stand-in for Minecraft's Block (intermediary class_2248): a block and its states.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 extends class_4970 {
    // one state object per property combination, so states compare by identity as in the game
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new ConcurrentHashMap<>();
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        defaultState = state(Map.of());
    }

    public final class_2680 method_9564() { return defaultState; }
    protected final void method_9590(class_2680 state) { defaultState = state; }

    class_2680 state(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new class_2680(this, v));
    }

    class_2960 id() { return settings.key == null ? null : settings.key.method_29177(); }

    @Override
    public String toString() { return "Block{" + id() + "}"; }
}
