package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmView;

import net.minecraft.class_1144;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the listener update from the camera while the film holds the listener in place. */
@Mixin(class_1144.class)
abstract class SoundListenerMixin {
    @Inject(method = "method_4876", at = @At("HEAD"), cancellable = true, require = 0)
    private void ss05halley$holdListener(class_4184 camera, CallbackInfo ci) {
        // Cancelling skips the update, so the listener keeps its last position.
        if (FilmView.holdListener) ci.cancel();
    }
}
