/*
 * Hooks the end of each server player tick and passes only Carpet fake players to ArmyAI.tick, so
 * the army logic drives bots while regular players tick unchanged.
 */
package com.sytenix.mixin;

import carpet.patches.EntityPlayerMPFake;

import com.sytenix.ai.ArmyAI;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class CarpetBotMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void injectArmyAI(CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not statically a
        // ServerPlayer, though at runtime this is the player being ticked.
        ServerPlayer player = (ServerPlayer) (Object) this;
        if (player instanceof EntityPlayerMPFake) {
            ArmyAI.tick(player);
        }
    }
}
