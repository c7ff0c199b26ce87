/*
 * Targets another mod's class by name. With @Pseudo and require = 0, this loads without error when
 * that class or method is absent.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.client.FilmView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** While the film plays, Quasar is told its film weight is zero. */
@Pseudo
@Mixin(targets = "dev/ss21/quasar/client/QuasarFx", remap = false)
abstract class QuasarFxMixin {
    @Inject(method = "filmWeight()F", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void ss05halley$notFilmed(CallbackInfoReturnable<Float> cir) {
        // While FilmView.filmPlaying is set, the original body is skipped and zero is returned.
        // Otherwise the original runs as usual.
        if (FilmView.filmPlaying) cir.setReturnValue(0f);
    }
}
