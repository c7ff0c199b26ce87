package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmPanels;

import net.minecraft.class_332;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooking the toast draw at HEAD puts the panels underneath the toasts, which are drawn after.
 */
@Mixin(class_374.class)
abstract class ToastManagerMixin {
    /** Draws the film panels at the end of the frame, ahead of the toasts. */
    @Inject(method = "method_1996(Lnet/minecraft/class_332;)V", at = @At("HEAD"))
    private void ss05halley$filmPanels(class_332 graphics, CallbackInfo ci) {
        FilmPanels.endOfFrame(graphics);
    }
}
