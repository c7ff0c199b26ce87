/*
 * Brackets the frame render method. HalleyClient.frameStart runs before its body with the frame's
 * delta tracker, and FilmPanels.copyPending runs after the body finishes.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmPanels;
import dev.ss05.halley.client.HalleyClient;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
abstract class GameRendererMixin {
    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("HEAD"))
    private void ss05halley$frameStart(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        // The delta tracker is passed through unchanged.
        HalleyClient.frameStart(deltaTracker);
    }

    /**
     * TAIL runs just before the method returns, after the rest of the frame has run.
     */
    @Inject(method = "method_3192(Lnet/minecraft/class_9779;Z)V", at = @At("TAIL"))
    private void ss05halley$frameEnd(class_9779 deltaTracker, boolean advanceGameTime, CallbackInfo ci) {
        FilmPanels.copyPending();
    }
}
