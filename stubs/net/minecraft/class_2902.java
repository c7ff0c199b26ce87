// Stand-in for Minecraft's Heightmap (intermediary class_2902) and its types.
package net.minecraft;

import java.util.function.Predicate;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        field_13202(state -> !state.method_26215()),
        /**
         * Unlike the game, fluid alone doesn't count here.
         */
        field_13197(class_2680::blocksMovement),
        field_13203(state -> state.blocksMovement() && !state.method_26164(class_3481.field_15503));

        final Predicate<class_2680> test;

        class_2903(Predicate<class_2680> test) { this.test = test; }
    }
}
