/*
 * Drives one classic bot for one server tick through ordered steps: a pearl escape when stuck, a
 * wind-charge launch toward a higher target, low-health melee or retreat, then normal melee and
 * optional bridging. The first three steps return early, so later steps run only when none of them
 * acted. State that must last between ticks lives in ArmyAI's static UUID-keyed maps, shared with
 * the axe strategy.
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
 * Strategy for Classic bots — sweaty PvP style with wind charge mobility,
 * water escape via ender pearls, and bridging.
 */
public class ClassicCombatStrategy implements CombatStrategy {

    @Override
    public void tick(BotContext ctx) {
        ServerPlayer bot = ctx.bot;
        LivingEntity target = ctx.target;

        // Computed once per tick and reused by every branch below.
        double dist = bot.distanceTo(target);
        // Health under 8, four hearts, sends the bot into the low-health step.
        boolean lowHealth = bot.getHealth() < 8.0f;
        long time = bot.level().getGameTime();

        // Stuck detection, sampled once per second
        if (bot.tickCount % 20 == 0) {
            Vec3 lastPos = ArmyAI.lastPositions.get(bot.getUUID());
            // The bot is considered stuck on a sample when it moved less than one block in the
            // last second while more than 3 blocks away. Otherwise the count resets.
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(bot.getUUID(), 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
            }
            ArmyAI.lastPositions.put(bot.getUUID(), bot.position());
        }

        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(bot.getUUID(), 0);
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        // Two consecutive stuck samples, about two seconds, mark the bot as stuck in a hole.
        boolean isStuckInHole = stuckCount >= 2;

        // 1. Ender Pearl escape
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(bot.getUUID(), 0L);
            // Throws need a gap of more than 60 ticks. A bot that has never thrown uses the
            // default of 0, so the first throw waits until game time exceeds 60.
            if (time - lastPearl > 60) {
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                // Overrides the pitch set by lookAt to aim 45 degrees up, so the throw arcs rather
                // than flying level.
                bot.setXRot(-45.0f);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(bot.getUUID(), time);
                // Zeroing the count makes the next escape need two new stuck samples.
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
                return;
            }
        }

        // 2. Wind Charge mobility
        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(bot.getUUID(), 0L);
        boolean canUseCharge = (time - lastCharge) > 40;
        // Requires the target to be more than 2.5 blocks above and within 5 blocks, a wall
        // contact, and more than 40 ticks since the last use.
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
            // Looks straight down so the item is used at the bot's feet.
            bot.setXRot(90.0f);
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(bot.getUUID(), time);
            return;
        }

        // 3. Low health logic
        if (lowHealth) {
            if (dist < 3.5) {
                // Unlike the axe strategy, the classic bot always fights with slot 0 here, whether
                // or not the target is blocking.
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                // Attacks at 0.8 charge instead of 1.0 to hit more often while weakened.
                if (bot.getAttackStrengthScale(0.0f) >= 0.8f) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
                return;
            }

            if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
            // Lowers a raised shield, and avoids restarting a use already in progress.
            if (bot.isBlocking()) bot.stopUsingItem();
            if (!bot.isUsingItem()) bot.startUsingItem(InteractionHand.MAIN_HAND);
            // Reached only at 3.5 blocks or more, so the direction away from the target is always
            // non-zero.
            Vec3 awayDir = bot.position().subtract(target.position()).normalize();
            Vec3 lookTarget = bot.position().add(awayDir.scale(5));
            bot.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, lookTarget);
            Vec3 sep = ArmyAI.getSeparation(bot);
            // Retreat speed is 0.45 times the away direction plus the separation push. For
            // example, fleeing due west with no separation gives x of -0.45.
            ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
            bot.setSprinting(true);
            if (bot.horizontalCollision && bot.onGround())
                bot.jumpFromGround();
            return;
        }

        // 4. Normal combat
        if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
        boolean isAttackReady = bot.getAttackStrengthScale(0.0f) >= 1.0f;

        // Class-specific shield usage: ~50% of classic bots use shields
        boolean isShieldUser = Math.abs(bot.getUUID().hashCode()) % 2 == 0;

        if (isShieldUser) {
            ItemStack offhand = bot.getOffhandItem();
            if (offhand.getItem() == Items.SHIELD) {
                // While not fully charged, an idle shield user raises the shield on 30% of ticks.
                // At full charge a raised shield is dropped.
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

        // The chase step moves toward the target at 0.28, adds 0.3 of the separation push plus
        // jitter, and jumps when blocked by a wall.
        if (dist > 3.0) {
            Vec3 dir = target.position().subtract(bot.position()).normalize();
            double moveX = dir.x * 0.28 + separation.x * 0.3 + jitter.x;
            double moveZ = dir.z * 0.28 + separation.z * 0.3 + jitter.z;
            ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
            bot.setSprinting(true);
            if (bot.horizontalCollision && bot.onGround())
                bot.jumpFromGround();
        } else {
            // Inside 3 blocks the bot stops sprinting, keeps only a small separation drift, and
            // strikes only at full charge. Any raised shield is lowered first.
            ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
            bot.setSprinting(false);
            if (isAttackReady) {
                if (bot.isBlocking()) {
                    bot.stopUsingItem();
                }
                if (bot.onGround() && ArmyAI.random.nextBoolean())
                    bot.jumpFromGround();
                bot.swing(InteractionHand.MAIN_HAND);
                bot.attack(target);
            }
        }

        // 5. Sweaty bridging
        boolean isSweaty = Math.abs(bot.getUUID().hashCode()) % 4 == 0;
        long lastBlock = ArmyAI.blockPlaceCooldowns.getOrDefault(bot.getUUID(), 0L);

        // Needs more than 6 blocks to the target, sprinting, more than 20 ticks since the last
        // attempt, and a 15% roll on a grounded tick.
        if (isSweaty && dist > 6.0 && bot.isSprinting() && (time - lastBlock) > 20) {
            if (bot.onGround() && ArmyAI.random.nextFloat() < 0.15f) {
                bot.jumpFromGround();
                int prevSlot = ArmyAI.getSelectedSlot(bot);
                // Slot 8 is used just for the placement, and the prior slot is restored right
                // after.
                ArmyAI.setSelectedSlot(bot, 8);
                BlockPos placePos = bot.blockPosition().below();
                // A block is placed only into air below the bot, by clicking its top face. The
                // cooldown stamp is written whether or not a block went down.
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
