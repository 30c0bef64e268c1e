/*
 * Drives one server-side bot each tick in mace combat on foot. The tick runs in order of priority:
 * the stuck check and escape, the low-health retreat, then either air control with a falling
 * attack when airborne or, on the ground, a straight-up jump with the slot 2 item or plain melee.
 * Stuck counts, saved positions and item cooldowns come from ArmyAI maps keyed by UUID, which
 * ElytraMaceCombatStrategy reads and writes too, so an item used under either strategy delays it
 * under both.
 */
package com.sytenix.ai.strategy;

import com.sytenix.ai.ArmyAI;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class GroundMaceCombatStrategy implements CombatStrategy {

    @Override
    public void tick(BotContext context) {
        ServerPlayer bot = context.bot;
        LivingEntity target = context.target;
        
        double dist = bot.distanceTo(target);
        boolean lowHealth = bot.getHealth() < 8.0F;
        long time = bot.level().getGameTime();

        // Anti-stuck logic
        if (bot.tickCount % 20 == 0) {
            // As in the elytra strategy, each 20-tick check with under 1 block moved while more
            // than 3 blocks away adds one, and two such checks in a row allow the escape below.
            Vec3 lastPos = ArmyAI.lastPositions.get(bot.getUUID());
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(bot.getUUID(), 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
            }
            ArmyAI.lastPositions.put(bot.getUUID(), bot.position());
        }

        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(bot.getUUID(), 0);
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        boolean isStuckInHole = (stuckCount >= 2);

        // No equipment is restored before this escape; it still needs more than 5 blocks to the
        // target and at least 61 ticks since the last use.
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(bot.getUUID(), 0L);
            if (time - lastPearl > 60) {
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                bot.setXRot(-45.0F);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(bot.getUUID(), time);
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
                return;
            }
        }

        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(bot.getUUID(), 0L);
        // A shorter window than the elytra strategy's 40: uses may come 26 ticks apart.
        boolean canUseCharge = (time - lastCharge > 25);
        boolean falling = bot.getDeltaMovement().y < -0.1;
        boolean jumping = bot.getDeltaMovement().y > 0.1;
        
        // Only airtrack when not on the ground
        boolean airborne = !bot.onGround() && (falling || jumping || (yDiff < -1.0));

        // Below 8 health the bot swings with slot 0 at 0.8 attack strength within 3.5 blocks;
        // otherwise it holds use on slot 1 and runs away at 0.45 scale, jumping when blocked.
        if (lowHealth) {
            if (dist < 3.5) {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                if (bot.getAttackStrengthScale(0.0F) >= 0.8F) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
                return;
            } else {
                if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
                if (!bot.isUsingItem()) bot.startUsingItem(InteractionHand.MAIN_HAND);
                
                Vec3 awayDir = bot.position().subtract(target.position()).normalize();
                Vec3 lookTarget = bot.position().add(awayDir.scale(5.0));
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, lookTarget);
                
                Vec3 sep = ArmyAI.getSeparation(bot);
                ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
                
                bot.setSprinting(true);
                if (bot.horizontalCollision && bot.onGround()) {
                    bot.jumpFromGround();
                }
                return;
            }
        }

        bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        if (airborne) {
            // Look-ahead predicted strafe target
            Vec3 targetVel = target.getDeltaMovement();
            // Steers toward the target's position 2 ticks ahead with gain 0.15, clamped to 0.25
            // per axis: 5 blocks off gives 0.75, clamped to 0.25.
            Vec3 predictedPos = target.position().add(targetVel.scale(2.0));
            double dx = predictedPos.x - bot.position().x;
            double dz = predictedPos.z - bot.position().z;
            dx = Math.max(-0.25, Math.min(0.25, dx * 0.15));
            dz = Math.max(-0.25, Math.min(0.25, dz * 0.15));
            ArmyAI.applyVelocityRaw(bot, dx, dz);
            
            // Slot 4 is selected once more than 1 block has been fallen, but a hit needs more than
            // 1.5 blocks and the target within 4.5; no attack-strength check applies, so it can
            // repeat on each falling tick.
            if (falling && bot.fallDistance > 1.0) {
                if (ArmyAI.getSelectedSlot(bot) != 4) ArmyAI.setSelectedSlot(bot, 4);
                if (bot.fallDistance > 1.5 && dist < 4.5) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
            } else {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
            }
        } else {
            // Within 3.5 blocks with the slot 2 item ready, the bot looks straight down, uses it,
            // jumps if grounded and zeroes its horizontal velocity so the rise starts from where
            // it stands.
            if (dist <= 3.5 && canUseCharge && !lowHealth) {
                if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
                bot.setXRot(90.0F);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.windChargeCooldowns.put(bot.getUUID(), time);
                
                if (bot.onGround()) {
                    bot.jumpFromGround();
                }
                bot.setDeltaMovement(0, bot.getDeltaMovement().y, 0);
            } else {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                Vec3 separation = ArmyAI.getSeparation(bot);
                Vec3 jitter = ArmyAI.getRandomJitter(bot);
                
                // Beyond 3 blocks it sprints at 0.28 toward the target plus 0.3 times separation
                // plus jitter, jumping when blocked; closer, it only drifts and swings at full
                // attack strength.
                if (dist > 3.0) {
                    Vec3 dir = target.position().subtract(bot.position()).normalize();
                    double moveX = dir.x * 0.28 + separation.x * 0.3 + jitter.x;
                    double moveZ = dir.z * 0.28 + separation.z * 0.3 + jitter.z;
                    ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
                    bot.setSprinting(true);
                    if (bot.horizontalCollision && bot.onGround()) {
                        bot.jumpFromGround();
                    }
                } else {
                    ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
                    bot.setSprinting(false);
                    if (bot.getAttackStrengthScale(0.0F) >= 1.0F) {
                        bot.swing(InteractionHand.MAIN_HAND);
                        bot.attack(target);
                    }
                }
            }
        }
    }
}
