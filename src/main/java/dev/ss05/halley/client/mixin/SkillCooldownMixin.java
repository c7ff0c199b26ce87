/*
 * Injects at the head of the skill library's startCooldown and cancels it when
 * NoCooldown.skipsCooldown approves the player.
 */
package dev.ss05.halley.client.mixin;

import cyou.rimuru.rimulib.skill.Skill;

import dev.ss05.halley.NoCooldown;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The skill library starts no cooldown after a cast where NoCooldown says so. */
@Pseudo
@Mixin(targets = "cyou/rimuru/rimulib/skill/SkillSet", remap = false)
abstract class SkillCooldownMixin {
    @Inject(method = "startCooldown", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void ss05halley$noCooldown(class_3222 player, Skill skill, CallbackInfo ci) {
        if (NoCooldown.skipsCooldown(player)) ci.cancel();
    }
}
