/*
 * Drives one axe bot for one server tick as a chain of priorities: a pearl escape when stuck, a
 * wind-charge launch when the target is above and a wall blocks the way, low-health fighting or
 * fleeing, then normal combat followed by optional bridging. Each of the first three steps returns
 * once it acts, so at most one of them runs per tick. Per-bot state is kept in ArmyAI's static
 * maps, keyed by the bot's UUID and shared with the classic strategy. These maps hold position
 * samples, stuck counts and the game-time stamps that gate every cooldown.
 */
package com.sytenix.ai.strategy;

import com.sytenix.ai.ArmyAI;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Strategy for Axe bots — switches to slot 4 against blocking targets,
 * always uses a shield and uses wind charges for mobility.
 */
public class AxeCombatStrategy implements CombatStrategy {

    @Override
    public void tick(BotContext ctx) {
        ServerPlayer bot = ctx.bot;
        LivingEntity target = ctx.target;

        // Measured once at the start of the tick and reused by every step, so movement applied
        // during this tick does not change it.
        double dist = bot.distanceTo(target);
        // Below 8 health, which is four hearts, the bot takes the low-health step instead of
        // normal combat.
        boolean lowHealth = bot.getHealth() < 8.0f;
        long time = bot.level().getGameTime();

        // Stuck detection, sampled once per second
        if (bot.tickCount % 20 == 0) {
            Vec3 lastPos = ArmyAI.lastPositions.get(bot.getUUID());
            // A sample counts as stuck when the bot moved less than one block since the sample one
            // second earlier while still more than 3 blocks from the target. Any other sample,
            // including the first one with no stored position, resets the count to zero.
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(bot.getUUID(), 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
            }
            ArmyAI.lastPositions.put(bot.getUUID(), bot.position());
        }

        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(bot.getUUID(), 0);
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        // Two stuck samples in a row, about two seconds, count as stuck in a hole. Water counts at
        // once, but only if the target is dry.
        boolean isStuckInHole = stuckCount >= 2;

        // 1. Ender Pearl escape
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(bot.getUUID(), 0L);
            // Throws are spaced more than 60 ticks (3 s) apart. With no recorded throw the default
            // of 0 allows the first throw once game time passes 60.
            if (time - lastPearl > 60) {
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                        target.getEyePosition());
                // After facing the target, the pitch is overridden to 45 degrees upward, so the
                // throw arcs rather than following the direct eye line.
                bot.setXRot(-45.0f);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(bot.getUUID(), time);
                // Clearing the count means a second throw needs two fresh stuck samples after this
                // one.
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
                return;
            }
        }

        // 2. Wind Charge mobility
        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(bot.getUUID(), 0L);
        boolean canUseCharge = (time - lastCharge) > 40;
        // Fires only when the target is more than 2.5 blocks higher and within 5 blocks, the bot
        // is pressed against a wall, and more than 40 ticks have passed since the last charge.
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
            // Pitch 90 points straight down, so the item is used at the bot's own feet.
            bot.setXRot(90.0f);
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(bot.getUUID(), time);
            return;
        }

        // 3. Low health logic
        if (lowHealth) {
            if (dist < 3.5) {
                int currentEmergencySlot = ArmyAI.getSelectedSlot(bot);
                if (target.isBlocking()) {
                    // Slot 4 is used whenever the target is blocking. This matches the
                    // normal-combat rule, but here it applies within 3.5 blocks.
                    if (currentEmergencySlot != 4) ArmyAI.setSelectedSlot(bot, 4);
                } else {
                    if (currentEmergencySlot == 4) {
                        // The bot leaves slot 4 only once attack charge has fallen below 0.2,
                        // which happens just after a swing, so the swap back to slot 0 does not
                        // discard a charged hit.
                        if (bot.getAttackStrengthScale(0.0f) < 0.2f) ArmyAI.setSelectedSlot(bot, 0);
                    } else {
                        if (currentEmergencySlot != 0) ArmyAI.setSelectedSlot(bot, 0);
                    }
                }
                bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                        target.getEyePosition());
                // At low health the bot swings at 0.8 charge instead of waiting for a full 1.0,
                // which gives more frequent but weaker hits.
                if (bot.getAttackStrengthScale(0.0f) >= 0.8f) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
                return;
            }

            // Heal at range
            if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
            // A raised shield is lowered first. Otherwise the bot starts using only when idle, so a
            // use already in progress is not restarted.
            if (bot.isBlocking()) bot.stopUsingItem();
            if (!bot.isUsingItem()) bot.startUsingItem(InteractionHand.MAIN_HAND);
            // This branch runs only at 3.5 blocks or more, so the away vector is never
            // zero-length.
            Vec3 awayDir = bot.position().subtract(target.position()).normalize();
            // The look point is 5 blocks ahead along the escape direction, so the bot faces where
            // it runs.
            Vec3 lookTarget = bot.position().add(awayDir.scale(5));
            bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, lookTarget);
            Vec3 sep = ArmyAI.getSeparation(bot);
            // Flight speed is 0.45 times the sum of the away direction and the separation push,
            // which is faster than the 0.28 chase speed.
            ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
            bot.setSprinting(true);
            if (bot.horizontalCollision && bot.onGround())
                bot.jumpFromGround();
            return;
        }

        // 4. Normal combat
        boolean targetBlocking = target.isBlocking();
        int currentSlot = ArmyAI.getSelectedSlot(bot);

        // Slot 4 is chosen against a blocking target only within 5 blocks. Otherwise the same rule
        // applies, keeping slot 4 until charge drops below 0.2 and then returning to slot 0.
        if (targetBlocking && dist < 5.0) {
            if (currentSlot != 4) ArmyAI.setSelectedSlot(bot, 4);
        } else {
            if (currentSlot == 4) {
                if (bot.getAttackStrengthScale(0.0f) < 0.2f) ArmyAI.setSelectedSlot(bot, 0);
            } else {
                if (currentSlot != 0) ArmyAI.setSelectedSlot(bot, 0);
            }
        }

        boolean isAttackReady = bot.getAttackStrengthScale(0.0f) >= 1.0f;
        // Axe bots always use shields
        boolean isShieldUser = true;

        // Because this flag is fixed true, the only real gate is whether the off hand holds a
        // shield.
        if (isShieldUser) {
            ItemStack offhand = bot.getOffhandItem();
            if (offhand.getItem() == Items.SHIELD) {
                // While recharging, each idle tick has a 30% chance to raise the shield. At full
                // charge a raised shield is lowered so an attack can follow.
                if (!bot.isUsingItem() && !isAttackReady && ArmyAI.random.nextFloat() < 0.3f) {
                    bot.startUsingItem(InteractionHand.OFF_HAND);
                } else if (isAttackReady && bot.isBlocking()) {
                    bot.stopUsingItem();
                }
            }
        }

        bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        Vec3 separation = ArmyAI.getSeparation(bot);
        Vec3 jitter = ArmyAI.getRandomJitter(bot);

        // Beyond 3 blocks the bot chases. For example, a target due east with zero separation and
        // jitter gives moveX 0.28 and moveZ 0.
        if (dist > 3.0) {
            Vec3 dir = target.position().subtract(bot.position()).normalize();
            double moveX = dir.x * 0.28 + separation.x * 0.3 + jitter.x;
            double moveZ = dir.z * 0.28 + separation.z * 0.3 + jitter.z;
            ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
            bot.setSprinting(true);
            if (bot.horizontalCollision && bot.onGround())
                bot.jumpFromGround();
        } else {
            // Within 3 blocks the bot only drifts apart from allies at 0.15 plus jitter, stops
            // sprinting, and attacks only at full charge.
            ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
            bot.setSprinting(false);
            if (isAttackReady) {
                if (bot.isBlocking()) {
                    bot.stopUsingItem();
                }
                // On a coin flip the bot hops before swinging, which varies the rhythm of its
                // attacks.
                if (bot.onGround() && ArmyAI.random.nextBoolean())
                    bot.jumpFromGround();
                bot.swing(InteractionHand.MAIN_HAND);
                bot.attack(target);
            }
        }

        // 5. Sweaty bridging
        boolean isSweaty = Math.abs(bot.getUUID().hashCode()) % 4 == 0;
        long lastBlock = ArmyAI.blockPlaceCooldowns.getOrDefault(bot.getUUID(), 0L);

        // Bridging needs more than 6 blocks to the target, sprinting, and more than 20 ticks since
        // the last attempt. After that it has a 15% chance on any grounded tick.
        if (isSweaty && dist > 6.0 && bot.isSprinting() && (time - lastBlock) > 20) {
            if (bot.onGround() && ArmyAI.random.nextFloat() < 0.15f) {
                bot.jumpFromGround();
                int prevSlot = ArmyAI.getSelectedSlot(bot);
                // Slot 8 is held only for the placement, and the earlier slot is restored, so the
                // combat slot chosen above is kept.
                ArmyAI.setSelectedSlot(bot, 8);
                BlockPos placePos = bot.blockPosition().below();
                // The bot places only when the block below is air, clicking its top face. The
                // cooldown stamp is written even when nothing was placed.
                if (bot.level().getBlockState(placePos).isAir()) {
                    bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(placePos), Direction.UP, placePos, false));
                    bot.swing(InteractionHand.MAIN_HAND);
                }
                ArmyAI.setSelectedSlot(bot, prevSlot);
                ArmyAI.blockPlaceCooldowns.put(bot.getUUID(), time);
            }
        }
    }
}
