/*
 * Drives one server-side bot player each tick against a target, switching between ground melee and
 * an elytra dive that ends in a falling attack. Each tick first refills the offhand totem and then
 * runs the stuck check and escape, the climbing aid and the low-health retreat, any of which can
 * end the tick early. Only after those does the per-bot phase machine run. Phases, phase tick
 * counts and the rocket and dive timers sit in static maps keyed by the bot's UUID, so all
 * instances share them, while stuck counts and item cooldowns come from ArmyAI maps. The elytra is
 * traded between the chest slot and inventory slot 9, and abortAttack trades it back and returns
 * the bot to GROUND_COMBAT.
 */
package com.sytenix.ai.strategy;

import com.sytenix.ai.ArmyAI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class ElytraMaceCombatStrategy implements CombatStrategy {

    /**
     * Phases of one dive: GROUND_COMBAT, EQUIP_ELYTRA, INITIATE_GLIDE, FIREWORK_BOOST, then
     * AERIAL_TRACKING (which can loop back to FIREWORK_BOOST), UNEQUIP_ELYTRA, FALLING_MACE_ATTACK
     * and RECOVERY, which either re-equips or returns to the ground.
     */
    private enum ElytraState {
        GROUND_COMBAT,
        EQUIP_ELYTRA,
        INITIATE_GLIDE,
        FIREWORK_BOOST,
        AERIAL_TRACKING,
        UNEQUIP_ELYTRA,
        FALLING_MACE_ATTACK,
        RECOVERY
    }

    /**
     * Current phase per bot; a bot with no entry starts in GROUND_COMBAT on its first tick.
     */
    private static final Map<UUID, ElytraState> botStates = new HashMap<>();
    /**
     * Ticks spent in the current phase; each phase change stores 0, and tick reads the count
     * before adding this tick.
     */
    private static final Map<UUID, Integer> stateTicks = new HashMap<>();
    /**
     * Game time that must be passed before the next rocket; set to 20 ticks after each boost.
     */
    private static final Map<UUID, Long> rocketCooldowns = new HashMap<>();
    /**
     * Game time that must be passed before a new dive; an absent entry reads as 0, so the first
     * dive may start at once.
     */
    private static final Map<UUID, Long> diveCooldowns = new HashMap<>();

    /**
     * Holds whichever item is not worn on the chest: the elytra while on the ground, the displaced
     * chest item while diving.
     */
    private static final int ELYTRA_SLOT = 9;

    @Override
    public void tick(BotContext context) {
        ServerPlayer bot = context.bot;
        LivingEntity target = context.target;
        UUID id = bot.getUUID();
        long time = bot.level().getGameTime();

        botStates.putIfAbsent(id, ElytraState.GROUND_COMBAT);
        ElytraState state = botStates.get(id);

        double dist = bot.distanceTo(target);
        boolean lowHealth = bot.getHealth() < 8.0F;

        // If the offhand holds no totem and inventory slot 13 holds one, a single totem replaces
        // the offhand contents and slot 13 shrinks by one.
        if (bot.getOffhandItem().isEmpty() || bot.getOffhandItem().getItem() != Items.TOTEM_OF_UNDYING) {
            ItemStack inventoryTotems = bot.getInventory().getItem(13);
            if (inventoryTotems.getItem() == Items.TOTEM_OF_UNDYING && !inventoryTotems.isEmpty()) {
                bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
                inventoryTotems.shrink(1);
            }
        }

        // Anti-stuck logic
        if (bot.tickCount % 20 == 0) {
            Vec3 lastPos = ArmyAI.lastPositions.get(id);
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(id, 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(id, 0);
            }
            ArmyAI.lastPositions.put(id, bot.position());
        }
        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(id, 0);
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        boolean isStuckInHole = (stuckCount >= 2);
        // The escape needs more than 5 blocks to the target and at least 61 ticks since the last
        // one; it first removes the elytra, then aims at the target's eyes, pitches 45 degrees up,
        // uses the slot 5 item and clears the stuck count.
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(id, 0L);
            if (time - lastPearl > 60) {
                abortAttack(bot);
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                bot.setXRot(-45.0F);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(id, time);
                ArmyAI.stuckSeconds.put(id, 0);
                return;
            }
        }

        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(id, 0L);
        boolean canUseCharge = (time - lastCharge > 40);

        // When the target is over 2.5 blocks higher and within 5 blocks and the bot is blocked
        // sideways, the bot looks straight down and uses the slot 2 item, at most once per 41
        // ticks (time - lastCharge > 40).
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            abortAttack(bot);
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
            bot.setXRot(90.0F);
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(id, time);
            return;
        }

        // Retreat override when low on health
        if (lowHealth) {
            // Below 8 health the dive is always abandoned first; within 3.5 blocks the bot swings
            // with slot 0 once attack strength reaches 0.8, otherwise it holds use on slot 1 and
            // runs away at 0.45 times the away-plus-separation vector.
            abortAttack(bot);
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

        // Counted only after the early returns above, so ticks spent escaping, climbing or
        // retreating do not advance a phase timer.
        int ticksInState = stateTicks.getOrDefault(id, 0);
        stateTicks.put(id, ticksInState + 1);

        // Keep fireworks in hotbar slot 6
        if (bot.getInventory().getItem(6).isEmpty() || bot.getInventory().getItem(6).getItem() != Items.FIREWORK_ROCKET) {
            // The first firework stack found elsewhere is copied into slot 6, overwriting what was
            // there, and its old slot is emptied; FIREWORK_BOOST uses whatever slot 6 holds.
            int rocketSlot = bot.getInventory().findSlotMatchingItem(new ItemStack(Items.FIREWORK_ROCKET));
            if (rocketSlot >= 0 && rocketSlot != 6) {
                bot.getInventory().setItem(6, bot.getInventory().getItem(rocketSlot).copy());
                bot.getInventory().setItem(rocketSlot, ItemStack.EMPTY);
            }
        }
        boolean hasRockets = bot.getInventory().contains(new ItemStack(Items.FIREWORK_ROCKET));

        switch (state) {
            case GROUND_COMBAT:
                doGroundCombat(bot, target, dist, canUseCharge);
                long lastDive = diveCooldowns.getOrDefault(id, 0L);
                // A dive starts only from the ground, with rockets anywhere in the inventory, the
                // dive cooldown passed, health not low and an elytra either in slot 9 or already
                // worn.
                if (hasRockets && time > lastDive && bot.onGround() && !lowHealth && target.isAlive()) {
                    ItemStack chestArmor = bot.getItemBySlot(EquipmentSlot.CHEST);
                    ItemStack storedArmor = bot.getInventory().getItem(ELYTRA_SLOT);
                    if (storedArmor.getItem() == Items.ELYTRA || chestArmor.getItem() == Items.ELYTRA) {
                       botStates.put(id, ElytraState.EQUIP_ELYTRA);
                       stateTicks.put(id, 0);
                    }
                }
                break;
            case EQUIP_ELYTRA:
                ItemStack chestItem = bot.getItemBySlot(EquipmentSlot.CHEST);
                // Trades the chest item with slot 9 so the elytra is worn and the old chest item
                // is kept; if the elytra is already worn nothing moves.
                if (chestItem.getItem() != Items.ELYTRA) {
                     ItemStack stored = bot.getInventory().getItem(ELYTRA_SLOT);
                     bot.setItemSlot(EquipmentSlot.CHEST, stored.copy());
                     bot.getInventory().setItem(ELYTRA_SLOT, chestItem.copy());
                }
                // Because the change stores 0 and the next tick reads 0, INITIATE_GLIDE begins on
                // the fourth tick in this phase (read value 3).
                if (ticksInState > 2) {
                    botStates.put(id, ElytraState.INITIATE_GLIDE);
                    stateTicks.put(id, 0);
                }
                break;
            case INITIATE_GLIDE:
                // With the read-before-add counter, the jump comes on the second tick in this
                // phase and gliding is requested on the fifth, leaving three ticks of airtime
                // between them.
                if (ticksInState == 1) {
                    if (bot.onGround()) bot.jumpFromGround();
                } else if (ticksInState == 4) {
                    bot.startFallFlying();
                }
                // Gliding at any tick moves on to the boost; still not gliding when the read count
                // exceeds 8 (the tenth tick) gives up the dive.
                if (bot.isFallFlying()) {
                    botStates.put(id, ElytraState.FIREWORK_BOOST);
                    stateTicks.put(id, 0);
                } else if (ticksInState > 8) {
                    // Gliding did not start: fight on the ground until the next dive is allowed.
                    diveCooldowns.put(id, time + 60 + ArmyAI.random.nextInt(40));
                    abortAttack(bot);
                }
                break;
            case FIREWORK_BOOST:
                // Selects the fireworks slot, pitches 45 degrees up and uses the item once, so
                // this phase always lasts exactly one tick.
                if (ArmyAI.getSelectedSlot(bot) != 6) ArmyAI.setSelectedSlot(bot, 6);
                bot.setXRot(-45.0F);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                rocketCooldowns.put(id, time + 20);
                botStates.put(id, ElytraState.AERIAL_TRACKING);
                stateTicks.put(id, 0);
                break;
            case AERIAL_TRACKING:
                if (!bot.isFallFlying() && bot.onGround()) {
                    // Landed without gliding: restores the chest and ends the dive. The next dive
                    // waits as after a recovery, so the bot fights on the ground meanwhile.
                    diveCooldowns.put(id, time + 60 + ArmyAI.random.nextInt(40));
                    abortAttack(bot);
                    return;
                }
                if (!bot.isFallFlying()) bot.startFallFlying();

                // Look-ahead collision check
                Vec3 botPos = bot.position();
                Vec3 targetPos = target.position();
                // Ground-plane distance only, so the release check below ignores height here and
                // tests it separately.
                double horizDist = Math.sqrt(Math.pow(botPos.x - targetPos.x, 2) + Math.pow(botPos.z - targetPos.z, 2));

                // The probe point is 4 blocks along the look direction; any collision shape there
                // pitches the bot 80 degrees up and reboosts once the rocket timer allows,
                // returning before the 200-tick limit is checked.
                Vec3 forward = bot.getLookAngle().scale(4.0);
                BlockPos forwardBlock = BlockPos.containing(botPos.add(forward));
                boolean imminentCollision = !bot.level().getBlockState(forwardBlock).getCollisionShape(bot.level(), forwardBlock).isEmpty();

                if (imminentCollision) {
                    bot.setXRot(-80.0F);
                    if (time > rocketCooldowns.getOrDefault(id, 0L)) {
                        botStates.put(id, ElytraState.FIREWORK_BOOST);
                        stateTicks.put(id, 0);
                    }
                    return;
                } else if (bot.getY() < target.getY() + 8.0) {
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition().add(0, 20, 0));
                    if (time > rocketCooldowns.getOrDefault(id, 0L)) {
                        botStates.put(id, ElytraState.FIREWORK_BOOST);
                        stateTicks.put(id, 0);
                    }
                } else {
                    // Aims where the target would be 5 ticks ahead at its current velocity; a
                    // target moving 0.2 blocks per tick along x is aimed 1 block ahead.
                    Vec3 targetVel = target.getDeltaMovement();
                    Vec3 predicted = target.position().add(targetVel.scale(5.0));
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, predicted);

                    // The drop begins within 4.5 blocks horizontally and more than 4 blocks above
                    // the target.
                    if (horizDist < 4.5 && bot.getY() > target.getY() + 4.0) {
                        botStates.put(id, ElytraState.UNEQUIP_ELYTRA);
                        stateTicks.put(id, 0);
                    }
                }
                // Runs after the checks above, so after more than 200 ticks of tracking it
                // overrides even a drop chosen on this tick.
                if (ticksInState > 200) abortAttack(bot);
                break;
            case UNEQUIP_ELYTRA:
                // Swap the elytra back out of the chest slot
                ItemStack chestItemRemove = bot.getItemBySlot(EquipmentSlot.CHEST);
                // Reverses the equip trade, putting the stored chest item back on, then selects
                // slot 0 for the start of the fall.
                if (chestItemRemove.getItem() == Items.ELYTRA) {
                    ItemStack stored = bot.getInventory().getItem(ELYTRA_SLOT);
                    bot.setItemSlot(EquipmentSlot.CHEST, stored.copy());
                    bot.getInventory().setItem(ELYTRA_SLOT, chestItemRemove.copy());
                }
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                botStates.put(id, ElytraState.FALLING_MACE_ATTACK);
                stateTicks.put(id, 0);
                break;
            case FALLING_MACE_ATTACK:
                // Landing without having hit still moves on to RECOVERY.
                if (bot.onGround()) {
                    botStates.put(id, ElytraState.RECOVERY);
                    stateTicks.put(id, 0);
                    return;
                }

                // Mace air control toward target with velocity clamp
                Vec3 targetVel = target.getDeltaMovement();
                // Steers toward the target's position 2 ticks ahead with gain 0.2, clamped to 0.3
                // per axis: 10 blocks off gives 2.0, clamped to 0.3, while 1 block gives 0.2.
                Vec3 predictedPos = target.position().add(targetVel.scale(2.0));
                double dx = predictedPos.x - bot.position().x;
                double dz = predictedPos.z - bot.position().z;
                dx = Math.max(-0.3, Math.min(0.3, dx * 0.2));
                dz = Math.max(-0.3, Math.min(0.3, dz * 0.2));
                ArmyAI.applyVelocityRaw(bot, dx, dz);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

                // Slot 4 is held only while descending faster than 0.1 per tick with more than 1.5
                // blocks fallen; a hit within 4.5 blocks ends the fall in RECOVERY, otherwise slot
                // 0 is held.
                boolean falling = bot.getDeltaMovement().y < -0.1;
                if (falling && bot.fallDistance > 1.5) {
                    if (ArmyAI.getSelectedSlot(bot) != 4) ArmyAI.setSelectedSlot(bot, 4);
                    if (dist < 4.5 && target.isAlive()) {
                        bot.swing(InteractionHand.MAIN_HAND);
                        bot.attack(target);
                        botStates.put(id, ElytraState.RECOVERY);
                        stateTicks.put(id, 0);
                    }
                } else {
                    if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                }
                break;
            case RECOVERY:
                // Randomized cooldown before the next dive
                if (bot.getDeltaMovement().y > 0.4) {
                    botStates.put(id, ElytraState.EQUIP_ELYTRA);
                    stateTicks.put(id, 0);
                } else if (bot.onGround() || ticksInState > 20) {
                    // On landing or once the read count exceeds 20, the next dive waits 60 to 99
                    // ticks (60 plus nextInt(40)).
                    diveCooldowns.put(id, time + 60 + ArmyAI.random.nextInt(40));
                    abortAttack(bot);
                }
                break;
        }
    }

    /**
     * Beyond 3 blocks the bot sprints toward the target at 0.28 plus 0.3 times separation plus
     * jitter, jumping when blocked; within 3 blocks it only drifts by separation and jitter and
     * attacks at full attack strength, first jumping on half of those ticks while on the ground.
     */
    private void doGroundCombat(ServerPlayer bot, LivingEntity target, double dist, boolean canUseCharge) {
        if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
        bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        Vec3 separation = ArmyAI.getSeparation(bot);
        Vec3 jitter = ArmyAI.getRandomJitter(bot);
        if (dist > 3.0) {
            Vec3 dir = target.position().subtract(bot.position()).normalize();
            double moveX = dir.x * 0.28 + separation.x * 0.3 + jitter.x;
            double moveZ = dir.z * 0.28 + separation.z * 0.3 + jitter.z;
            ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
            bot.setSprinting(true);
            if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
        } else {
            ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
            bot.setSprinting(false);
            if (bot.getAttackStrengthScale(0.0F) >= 1.0F) {
                if (bot.onGround() && ArmyAI.random.nextBoolean()) {
                    bot.jumpFromGround();
                }
                bot.swing(InteractionHand.MAIN_HAND);
                bot.attack(target);
            }
        }
    }

    /**
     * Returns the bot to GROUND_COMBAT from any phase, trading the elytra out of the chest if worn
     * and selecting slot 0; stateTicks is left as is, since leaving GROUND_COMBAT always stores 0.
     */
    private void abortAttack(ServerPlayer bot) {
        UUID id = bot.getUUID();
        // Swap the elytra out of the chest slot
        ItemStack chestItem = bot.getItemBySlot(EquipmentSlot.CHEST);
        if (chestItem.getItem() == Items.ELYTRA) {
            ItemStack stored = bot.getInventory().getItem(ELYTRA_SLOT);
            bot.setItemSlot(EquipmentSlot.CHEST, stored.copy());
            bot.getInventory().setItem(ELYTRA_SLOT, chestItem.copy());
        }
        if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
        botStates.put(id, ElytraState.GROUND_COMBAT);
    }
}
