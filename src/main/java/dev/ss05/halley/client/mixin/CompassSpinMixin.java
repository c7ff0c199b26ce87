/*
 * Hooks the start of the compass angle computation so that ProximaFx can supply the needle angle
 * instead.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.proxima.ProximaFx;

import net.minecraft.class_10472;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_638;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets ProximaFx take over the compass needle while it reports a spin. */
@Mixin(class_10472.class)
abstract class CompassSpinMixin {
    /**
     * With require = 0, a missing target method does not stop the game from loading.
     */
    @Inject(method = "method_65644(Lnet/minecraft/class_1799;Lnet/minecraft/class_638;Lnet/minecraft/class_11566;I)F", at = @At("HEAD"), cancellable = true, require = 0)
    private void ss05halley$storm(class_1799 stack, @Nullable class_638 level, @Nullable class_11566 entity, int seed, CallbackInfoReturnable<Float> cir) {
        float spin = ProximaFx.compassSpin(seed);
        // A negative spin means no override, so the normal computation runs. Zero or above becomes
        // the returned angle, and the original body is skipped.
        if (spin >= 0) cir.setReturnValue(spin);
    }
}
