/*
 * Registers the addon's five blocks in the block registry as static fields, so they are registered
 * in declaration order when the class loads. Each block gets default settings carrying its
 * registry key and the given strength. register() only makes sure the class has loaded.
 */
package dev.ss05.halley.content;

import dev.ss05.halley.HalleyAddon;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** The addon's blocks: Luna's moon of cheese, and what Proxima leaves on scorched ground. */
public final class HalleyContent {
    public static final class_2248 MOON_CHEESE = block("moon_cheese", 1.5f);
    public static final class_2248 HOLEY_MOON_CHEESE = block("holey_moon_cheese", 1.0f);
    public static final class_2248 MOLTEN_MOON_CHEESE = block("molten_moon_cheese", 2.0f);
    public static final class_2248 PROXIMA_ASH = block("proxima_ash", 0.5f);
    public static final class_2248 SOLAR_RESIDUE = block("solar_residue", 3.0f);

    private HalleyContent() {}

    private static class_2248 block(String name, float strength) {
        // Since 1.21.2 a block's settings must carry its registry key.
        class_5321<class_2248> key = class_5321.method_29179(class_7924.field_41254, HalleyAddon.id(name));
        return class_2378.method_10230(class_7923.field_41175, HalleyAddon.id(name),
                new class_2248(class_4970.class_2251.method_9637().method_63500(key).method_9632(strength)));
    }

    /** Registers the blocks: they are registered as this class loads, which this call makes sure of. */
    public static void register() {
        // Calling this static method loads the class and so registers the blocks; the log line
        // only reports it.
        HalleyAddon.LOG.debug("Registered the addon's blocks, {} first", MOON_CHEESE);
    }
}
