// Stand-in for Minecraft's PersistentStateType (intermediary class_10741): how a saved state is named, made and encoded.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public final class class_10741<T extends class_18> {
    final String id;
    final Supplier<T> factory;
    final Codec<T> codec;

    /**
     * fixType is dropped here, whereas the game keeps it for data fixing.
     */
    public class_10741(String id, Supplier<T> factory, Codec<T> codec, class_4284 fixType) {
        this.id = id;
        this.factory = factory;
        this.codec = codec;
    }
}
