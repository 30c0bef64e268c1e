/*
 * Runs one tick of a melee bot against its target as a fixed priority chain: stuck detection and
 * an ender-pearl escape, a wind-charge launch when blocked below a higher target, an offhand totem
 * refill, splash potions, a low-health retreat, then approach and attack, and finally an
 * occasional block placement. Every step that uses up the tick returns early, so later steps run
 * only when earlier ones did not fire. The totem refill and the final placement do not return.
 * Per-bot state lives in ArmyAI's UUID-keyed maps: last positions, stuck seconds, and pearl,
 * wind-charge, potion and block timestamps, all compared against the level's game time. Hotbar
 * slots have fixed roles: 0 for attacks, 1 while fleeing, 2 wind charge, 5 pearl, 6 and 7 potions,
 * 8 blocks.
 */
package com.sytenix.ai.strategy;

import com.sytenix.ai.ArmyAI;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class SwordCombatStrategy implements CombatStrategy {

    @Override
    public void tick(BotContext context) {
        ServerPlayer bot = context.bot;
        LivingEntity target = context.target;
        double dist = bot.distanceTo(target);
        // Health below 8.0 (four hearts) blocks potion use and switches the bot to the retreat
        // branch further down.
        boolean lowHealth = bot.getHealth() < 8.0f;
        // Cooldowns store the game tick of the last use. A missing entry defaults to 0, so the
        // first use is allowed as soon as the game time passes the cooldown length.
        long time = bot.level().getGameTime();

        // Erkennung, ob der Bot feststeckt (einmal pro Sekunde)
        if (bot.tickCount % 20 == 0) {
            // Sampling every 20 ticks compares positions one second apart. The count grows only
            // while the bot moved under 1 block and the target is over 3 blocks away; any other
            // sample resets it to 0.
            Vec3 lastPos = ArmyAI.lastPositions.get(bot.getUUID());
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(bot.getUUID(), 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
            }
            // The position is stored after the comparison, so the next sample measures movement
            // over the following 20 ticks.
            ArmyAI.lastPositions.put(bot.getUUID(), bot.position());
        }

        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(bot.getUUID(), 0);
        // Being in water while the target is dry counts as stuck at once, without waiting for any
        // samples.
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        // Two consecutive stuck samples are needed, for example moving 0.4 blocks and then 0.2
        // blocks while the target stays 10 blocks away.
        boolean isStuckInHole = stuckCount >= 2;

        // Wenn die Bots festsitzen: Enderpearl werfen
        if (isStuckInWater || isStuckInHole) {
            // Within 5 blocks no pearl is thrown, and the tick falls through to the rest of the
            // logic even when the bot is stuck.
            if (dist > 5.0) {
                long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(bot.getUUID(), 0L);
                // The comparison is strict, so after a throw at tick 100 the next throw is
                // possible at tick 161.
                if (time - lastPearl > 60) { // 3 Sekunden Cooldown (60 Ticks)
                    if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                    // This overrides only the pitch set by lookAt, keeping the yaw toward the
                    // target; a negative pitch aims upward.
                    bot.setXRot(-45.0f); // Wurf in diagonaler Flugbahn Richtung Ziel
                    bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                    bot.swing(InteractionHand.MAIN_HAND);
                    ArmyAI.pearlCooldowns.put(bot.getUUID(), time);
                    // Resetting the counter means a hole escape needs two fresh stuck samples
                    // before the next throw, while the water case is held back only by the
                    // cooldown.
                    ArmyAI.stuckSeconds.put(bot.getUUID(), 0);
                    return; // Ganzen Tick für Pearl-Wurf nutzen
                }
            }
        }

        // Clutch-Fähigkeiten (Windcharges zum Hochschießen auf Wallclutch-Situationen)
        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(bot.getUUID(), 0L);
        boolean canUseCharge = (time - lastCharge) > 40; // 2 Sekunden Cooldown

        // Approximation der Bedrängung: Wenn horizontale Kollision auftritt & Ziel ist hoch
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
            bot.setXRot(90.0f); // Direkt nach unten schauen (Wind Charge schießt entgegengesetzt)
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(bot.getUUID(), time);
            return;
        }

        // Totem in der Offhand nachlegen
        if (bot.getOffhandItem().isEmpty() || bot.getOffhandItem().getItem() != Items.TOTEM_OF_UNDYING) {
            // Slot 13 lies outside the hotbar (0 to 8), so this reserve is never selected by the
            // slot switches in this method.
            ItemStack inventoryTotems = bot.getInventory().getItem(13); // Vorrat an Totems in Inventar-Slot 13
            if (inventoryTotems.getItem() == Items.TOTEM_OF_UNDYING && !inventoryTotems.isEmpty()) {
                // A new single totem is created for the offhand and the reserve stack shrinks by
                // one, so each missing totem costs exactly one from slot 13.
                bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
                inventoryTotems.shrink(1);
            }
        }

        // Potion Logik (Strength über Speed priorisieren)
        boolean needsStrength = !bot.hasEffect(MobEffects.STRENGTH);
        boolean needsSpeed = !bot.hasEffect(MobEffects.SPEED);
        long lastPot = ArmyAI.potionCooldowns.getOrDefault(bot.getUUID(), 0L);
        
        // Potions are thrown only on the ground, when not low on health, and more than 20 ticks
        // after the last throw.
        if ((needsStrength || needsSpeed) && (time - lastPot) > 20 && bot.onGround() && !lowHealth) {
            // When both effects are missing slot 7 is chosen. Slot 6 is used only when strength is
            // present and speed is missing. If the chosen slot holds no splash potion, the other
            // slot is not tried this tick.
            int slotToUse = needsStrength ? 7 : 6;
            ItemStack pot = bot.getInventory().getItem(slotToUse);
            if (!pot.isEmpty() && pot.getItem() == Items.SPLASH_POTION) {
                if (ArmyAI.getSelectedSlot(bot) != slotToUse) ArmyAI.setSelectedSlot(bot, slotToUse);
                bot.setXRot(90.0f); // Direkt unter Füße / Selbstgebrauch
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.potionCooldowns.put(bot.getUUID(), time);
                return; // Ganzen Tick
            }
        }

        // Wenn Low-HP, flüchten und zurückziehen
        if (lowHealth) {
            // Zu nah am Ziel: weiter zuschlagen statt fliehen
            if (dist < 3.5) {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                if (bot.getAttackStrengthScale(0f) >= 0.8f) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
                return;
            }

            // Item aus Slot 1 während der Flucht benutzen
            if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
            // Using is started only once, so the use continues across ticks instead of restarting
            // every tick.
            if (!bot.isUsingItem()) {
                bot.startUsingItem(InteractionHand.MAIN_HAND);
            }

            // The vector points from the target toward the bot, and the point 5 blocks further
            // along it becomes the look target.
            Vec3 awayDir = bot.position().subtract(target.position()).normalize();
            Vec3 lookTarget = bot.position().add(awayDir.scale(5.0));
            bot.lookAt(EntityAnchorArgument.Anchor.EYES, lookTarget);

            Vec3 sep = ArmyAI.getSeparation(bot);
            // Separation is added before scaling. For example, a flee direction of (1, 0) with
            // zero separation gives an x velocity of 0.45, against 0.28 when approaching.
            ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
            bot.setSprinting(true);

            if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
            return;
        }

        // Normal kämpfen
        if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
        
        boolean isAttackReady = bot.getAttackStrengthScale(0f) >= 1.0f;
        bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        Vec3 separation = ArmyAI.getSeparation(bot);
        Vec3 jitter = ArmyAI.getRandomJitter(bot);

        if (dist > 3.0) {
            Vec3 dir = target.position().subtract(bot.position()).normalize();
            // With the target due east (dir.x = 1) and zero separation and jitter, moveX is 0.28;
            // separation counts at 30 percent.
            double moveX = dir.x * 0.28 + separation.x * 0.3 + jitter.x; // Langsameres Vorrücken
            double moveZ = dir.z * 0.28 + separation.z * 0.3 + jitter.z;
            ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
            bot.setSprinting(true);

            if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
        } else {
            // Im Nahkampf langsamer werden
            ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
            bot.setSprinting(false); 

            if (isAttackReady) {
                // Eigenes Blocken vor dem Schlag abbrechen
                if (bot.isBlocking()) {
                    bot.stopUsingItem();
                }

                // Zufälliger Sprung für Crits
                if (bot.onGround() && ArmyAI.random.nextBoolean()) bot.jumpFromGround();
                
                bot.swing(InteractionHand.MAIN_HAND);
                bot.attack(target);
            }
        }

        // Scaffolding: beim Sprinten springen und einen Block unter sich setzen
        boolean isSweaty = Math.abs(bot.getUUID().hashCode()) % 4 == 0; // 25% Bots als "Sweaty"
        long lastBlock = ArmyAI.blockPlaceCooldowns.getOrDefault(bot.getUUID(), 0L);
        // Distance over 6 is only reached in the approach branch, which sets sprinting. On top of
        // that, each eligible tick has a 15 percent chance once the 20-tick cooldown has passed.
        if (isSweaty && dist > 6.0 && bot.isSprinting() && (time - lastBlock) > 20 && bot.onGround() && ArmyAI.random.nextFloat() < 0.15f) {
            bot.jumpFromGround();
            // The previous slot is restored afterwards, so the earlier slot choices of this tick
            // stay in effect.
            int prevSlot = ArmyAI.getSelectedSlot(bot);
            ArmyAI.setSelectedSlot(bot, 8);
            BlockPos placePos = bot.blockPosition().below();
            if (bot.level().getBlockState(placePos).isAir()) {
                // The placement goes through the server game mode as a click on the up face of
                // that position, held in slot 8's stack.
                bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND, 
                    new BlockHitResult(Vec3.atCenterOf(placePos), Direction.UP, placePos, false));
                bot.swing(InteractionHand.MAIN_HAND);
            }
            ArmyAI.setSelectedSlot(bot, prevSlot);
            // The cooldown is recorded even when the block below was not air and nothing was
            // placed.
            ArmyAI.blockPlaceCooldowns.put(bot.getUUID(), time);
        }
    }
}
