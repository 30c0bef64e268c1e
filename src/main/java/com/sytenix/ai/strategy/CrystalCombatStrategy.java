/*
 * Runs one combat bot's behaviour each tick against its target. It first moves a totem from
 * inventory slot 13 to the offhand if needed and updates the stuck tracking held in ArmyAI's
 * shared maps. It then takes the first action that applies (pearl escape, wind charge, low-health
 * retreat, or the crystal combo or default melee) and returns. A full-strength hit on a grounded
 * target switches the bot to the combo state, which places obsidian, then a crystal, then hits the
 * crystal over later ticks. The combo falls back to idle on success, timeout, distance, death or
 * no usable site.
 */
package com.sytenix.ai.strategy;

import com.sytenix.ai.ArmyAI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Crystal combat strategy with per-bot state tracking.
 *
 * Checks in order:
 *   1. Ender pearl disengage when stuck (water or hole in ground)
 *   2. Wind Charge back-clutch (bot below target, fires charge downward)
 *   3. Retreat on low health
 *   4. Crystal/obsidian placement + detonation combo
 */
public class CrystalCombatStrategy implements CombatStrategy {

    /**
     * IDLE runs the default melee branch, and CRYSTAL_COMBO_ACTIVE runs the obsidian and crystal
     * sequence instead.
     */
    private enum CrystalState { IDLE, CRYSTAL_COMBO_ACTIVE }

    /**
     * Static maps keyed by UUID, so one instance serves every bot. Each bot's state lives here
     * between ticks, and only pendingObsidian ever has entries removed.
     */
    private static final Map<UUID, CrystalState> botStates = new HashMap<>();
    /**
     * Game time of the melee hit that started the combo, used for the 20-tick combo timeout.
     */
    private static final Map<UUID, Long> comboStartTimes = new HashMap<>();
    /**
     * Obsidian site chosen for the current combo, kept across ticks so the search runs once per
     * combo rather than each tick while the block is placed.
     */
    private static final Map<UUID, BlockPos> pendingObsidian = new HashMap<>();

    @Override
    public void tick(BotContext context) {
        ServerPlayer bot = context.bot;
        LivingEntity target = context.target;
        UUID id = bot.getUUID();
        long time = bot.level().getGameTime();

        // Seeding IDLE means the get below never returns null, so a bot seen for the first time
        // starts in default combat.
        botStates.putIfAbsent(id, CrystalState.IDLE);
        CrystalState state = botStates.get(id);
        double dist = bot.distanceTo(target);
        // Below 8 health (four hearts), the retreat branch takes over before any combo logic.
        boolean lowHealth = bot.getHealth() < 8.0f;

        // ── Equip totem in offhand if not already there ───────────────────
        if (bot.getOffhandItem().isEmpty() || bot.getOffhandItem().getItem() != Items.TOTEM_OF_UNDYING) {
            // Slot 13 is the only place checked for totems. One is taken from that stack while a
            // fresh single totem goes into the offhand.
            ItemStack inventoryTotems = bot.getInventory().getItem(13);
            if (inventoryTotems.getItem() == Items.TOTEM_OF_UNDYING && !inventoryTotems.isEmpty()) {
                bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
                inventoryTotems.shrink(1);
            }
        }

        // ════════════════════════════════════════════════════════════════
        // STUCK DETECTION — every second (20 ticks)
        // ════════════════════════════════════════════════════════════════
        if (bot.tickCount % 20 == 0) {
            // Once per 20 ticks, moving less than one block since the last check while over 3
            // blocks from the target adds a second; anything else resets the count. Two such
            // checks in a row give 2, which counts as stuck in a hole below.
            Vec3 lastPos = ArmyAI.lastPositions.get(id);
            if (lastPos != null && lastPos.distanceTo(bot.position()) < 1.0 && dist > 3.0) {
                ArmyAI.stuckSeconds.merge(id, 1, Integer::sum);
            } else {
                ArmyAI.stuckSeconds.put(id, 0);
            }
            // The position is stored after the comparison, so the next check measures movement
            // over the last second.
            ArmyAI.lastPositions.put(id, bot.position());
        }

        int stuckCount = ArmyAI.stuckSeconds.getOrDefault(id, 0);
        // Water counts as stuck only when the target is dry, so a chase through water does not
        // trigger a pearl.
        boolean isStuckInWater = bot.isInWater() && !target.isInWater();
        boolean isStuckInHole = stuckCount >= 2;

        // ════════════════════════════════════════════════════════════════
        // ENDER PEARL DISENGAGE (stuck in water/hole)
        // ════════════════════════════════════════════════════════════════
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            // A missing entry defaults to 0, so a bot's first pearl is allowed once game time
            // passes 60.
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(id, 0L);
            if (time - lastPearl > 60) { // 3-second ender pearl cooldown
                botStates.put(id, CrystalState.IDLE);
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5); // Ender pearl slot
                // lookAt sets the yaw toward the target, and the pitch is then overwritten, so the
                // throw keeps its heading but rises.
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                // Throw pearl upward at 45 degrees towards the target
                bot.setXRot(-45.0f);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(id, time);
                ArmyAI.stuckSeconds.put(id, 0); // reset stuck counter
                return;
            }
        }

        // ════════════════════════════════════════════════════════════════
        // WIND CHARGE BACK-CLUTCH (bot below target)
        // Uses wind charge (slot 2) to launch bot up under target.
        // Cooldown: 2 seconds (40 ticks).
        // ════════════════════════════════════════════════════════════════
        double yDiff = target.getY() - bot.getY();
        // The cooldown check is strictly greater than 40 ticks. With a last charge at tick 100,
        // the next is allowed at tick 141.
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(id, 0L);
        boolean canUseCharge = (time - lastCharge > 40);

        // Only use under-clutch when: significantly below target, close,
        // pressed against a wall (horizontal collision), and charge is off cooldown
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            // Setting IDLE drops any combo in progress. Its pendingObsidian entry stays until the
            // next combo-starting hit clears it.
            botStates.put(id, CrystalState.IDLE);
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2); // Wind charge slot
            // Look straight down to fire the charge beneath
            bot.setXRot(90.0f);
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(id, time);
            return;
        }

        // ════════════════════════════════════════════════════════════════
        // RETREAT (low health)
        // ════════════════════════════════════════════════════════════════
        if (lowHealth) {
            botStates.put(id, CrystalState.IDLE);
            // Inside 3.5 blocks the bot fights back with slot 0 once attack strength reaches 0.8.
            // Farther out, it keeps slot 1's item in use and runs.
            if (dist < 3.5) {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                if (bot.getAttackStrengthScale(0.0f) >= 0.8f) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
            } else {
                if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
                if (!bot.isUsingItem()) {
                    bot.startUsingItem(InteractionHand.MAIN_HAND);
                }
                // The look point is 5 blocks further from the target. With the bot at x=10 and the
                // target at x=7 on the same height, awayDir is (1,0,0) and the look point is x=15.
                // A height difference shrinks the horizontal part, since the vector is normalized
                // in 3D.
                Vec3 awayDir = bot.position().subtract(target.position()).normalize();
                Vec3 lookTarget = bot.position().add(awayDir.scale(5));
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, lookTarget);
                Vec3 sep = ArmyAI.getSeparation(bot);
                // Separation is added before scaling by 0.45, so crowding pushes the flight path
                // sideways as strongly as the escape direction.
                ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
                bot.setSprinting(true);
                if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
            }
            return;
        }

        // ── Ensure sword before combat ────────────────────────────────────
        if (state != CrystalState.CRYSTAL_COMBO_ACTIVE && ArmyAI.getSelectedSlot(bot) != 0) {
            ArmyAI.setSelectedSlot(bot, 0);
        }

        // ════════════════════════════════════════════════════════════════
        // CRYSTAL COMBO
        // ════════════════════════════════════════════════════════════════
        if (state == CrystalState.CRYSTAL_COMBO_ACTIVE) {
            long startTime = comboStartTimes.getOrDefault(id, 0L);
            // The combo lasts at most 20 ticks after the starting hit. Any end clears the chosen
            // site so the next combo searches again.
            if (!target.isAlive() || dist > 6.0 || (time - startTime) > 20) {
                botStates.put(id, CrystalState.IDLE);
                ArmyAI.setSelectedSlot(bot, 0);
                pendingObsidian.remove(id);
                return;
            }

            BlockPos targetPos = target.blockPosition();
            BlockPos obbyPos = pendingObsidian.get(id);

            if (obbyPos == null) {
                BlockPos bestPos = null;
                double bestDist = Double.MAX_VALUE;
                // Searches the 3x3 columns around the target from its feet down 3 blocks. A cell
                // qualifies if the block under it is solid, the cell itself is replaceable or
                // already obsidian, and the cell above is replaceable to take the crystal. For a
                // target at y=64 on a floor at y=63, dy=0 tests y=64 against support y=63. The
                // nearest cell under 4.5 blocks from the bot wins.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int dy = 0; dy >= -3; dy--) {
                            BlockPos check = targetPos.offset(dx, dy, dz);
                            BlockPos support = check.below();
                            if (bot.level().getBlockState(support).isSolidRender()) {
                                if ((bot.level().getBlockState(check).canBeReplaced() ||
                                        bot.level().getBlockState(check).is(Blocks.OBSIDIAN)) &&
                                        bot.level().getBlockState(check.above()).canBeReplaced()) {
                                    double d = bot.position().distanceTo(Vec3.atCenterOf(check));
                                    if (d < 4.5 && d < bestDist) {
                                        bestDist = d;
                                        bestPos = check;
                                    }
                                }
                            }
                        }
                    }
                }
                // With no site in reach, the combo is given up at once instead of waiting for the
                // timeout.
                if (bestPos == null) {
                    botStates.put(id, CrystalState.IDLE);
                    ArmyAI.setSelectedSlot(bot, 0);
                    return;
                }
                obbyPos = bestPos;
                pendingObsidian.put(id, obbyPos);
            }

            // Slot 8 is used on the top face of the block below the site, one attempt per tick.
            // Each attempt returns, and the block is checked again next tick.
            if (!bot.level().getBlockState(obbyPos).is(Blocks.OBSIDIAN)) {
                if (ArmyAI.getSelectedSlot(bot) != 8) ArmyAI.setSelectedSlot(bot, 8);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(obbyPos));
                bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(obbyPos), Direction.UP, obbyPos.below(), false));
                bot.swing(InteractionHand.MAIN_HAND);
                return;
            }

            // Any crystal within 3 blocks of the target's box counts, not only one standing on the
            // chosen obsidian.
            List<EndCrystal> crystals = bot.level().getEntitiesOfClass(
                    EndCrystal.class, target.getBoundingBox().inflate(3.0));
            if (crystals.isEmpty()) {
                // Slot 7 is used on the obsidian's top face, so the crystal goes into the cell
                // above it.
                if (ArmyAI.getSelectedSlot(bot) != 7) ArmyAI.setSelectedSlot(bot, 7);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(obbyPos));
                bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(obbyPos), Direction.UP, obbyPos, false));
                bot.swing(InteractionHand.MAIN_HAND);
                return;
            } else if (!crystals.isEmpty()) {
                // The first crystal found is hit with slot 0, and the combo resets to idle whether
                // or not that hit destroys it.
                EndCrystal crystal = crystals.get(0);
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, crystal.position());
                bot.attack(crystal);
                bot.swing(InteractionHand.MAIN_HAND);
                botStates.put(id, CrystalState.IDLE);
                pendingObsidian.remove(id);
                return;
            }

        } else {
            // ── DEFAULT COMBAT ────────────────────────────────────────────
            bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            Vec3 separation = ArmyAI.getSeparation(bot);
            Vec3 jitter = ArmyAI.getRandomJitter(bot);

            // Beyond 3 blocks the bot closes in, weighting direction 0.28 and separation 0.30,
            // plus jitter. It jumps when blocked on the ground.
            if (dist > 3.0) {
                Vec3 dir = target.position().subtract(bot.position()).normalize();
                double moveX = dir.x * 0.28 + separation.x * 0.30 + jitter.x;
                double moveZ = dir.z * 0.28 + separation.z * 0.30 + jitter.z;
                ArmyAI.applyVelocityRaw(bot, moveX, moveZ);
                bot.setSprinting(true);
                if (bot.horizontalCollision && bot.onGround()) bot.jumpFromGround();
            } else {
                // Within reach, only weak separation (0.15) and jitter move the bot, and sprint is
                // cleared.
                ArmyAI.applyVelocityRaw(bot, separation.x * 0.15 + jitter.x, separation.z * 0.15 + jitter.z);
                bot.setSprinting(false);
                // Only a full-strength hit on a grounded target starts a combo. The start time
                // recorded here begins the 20-tick window, and clearing the old site forces a
                // fresh search around the target's current position.
                if (bot.getAttackStrengthScale(0.0f) >= 1.0f && target.onGround()) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                    botStates.put(id, CrystalState.CRYSTAL_COMBO_ACTIVE);
                    comboStartTimes.put(id, time);
                    pendingObsidian.remove(id);
                }
            }
        }
    }
}
