package dev.ss05.halley.compat.v1_6_1;

import net.minecraft.class_243;

import org.jspecify.annotations.Nullable;

/**
 * Where the next command cast is aimed, given as "at x y z" in the command.
 *
 * <p>The command sets it just before the cast and clears it right after.</p>
 */
public final class StrikeAim {
    /**
     * This is null outside a command cast. As a single field, it holds only one commanded point at
     * a time.
     */
    private static @Nullable class_243 at;

    private StrikeAim() {}

    /** The commanded point while a command cast runs, else {@code null}. */
    public static @Nullable class_243 at() {
        return at;
    }

    static void set(@Nullable class_243 target) {
        at = target;
    }
}
