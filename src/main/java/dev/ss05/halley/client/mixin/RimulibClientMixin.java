/*
 * Runs StarBridge.install at the start of Rimulib's client initializer, before that initializer's
 * own code.
 */
package dev.ss05.halley.client.mixin;

import dev.ss05.halley.compat.StarBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Installs the star bridge as Rimulib's client starts up. */
@Pseudo
@Mixin(targets = "cyou/rimuru/rimulib/client/RimulibFabricClient", remap = false)
abstract class RimulibClientMixin {
    /**
     * remap = false because these are the mod's own names, not Minecraft's mapped names. With
     * require = 0, loading continues when the method is absent.
     */
    @Inject(method = "onInitializeClient()V", at = @At("HEAD"), require = 0, remap = false)
    private void ss05halley$attach(CallbackInfo ci) {
        StarBridge.install();
    }
}
