/*
 * Mixin accessor interface that exposes one map field of the chunk class.
 */
package dev.ss05.halley.client.mixin;

import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2791;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_2791.class)
public interface ChunkAccessMixin {
    /**
     * Callers cast a chunk to this interface; the getter returns the map held in field_34542.
     */
    @Accessor("field_34542")
    Map<class_2338, class_2487> ss05halley$pendingBlockEntities();
}
