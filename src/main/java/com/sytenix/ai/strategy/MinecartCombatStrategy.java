/*
 * Runs one tick of combat for a server-side bot against a living target, trying in priority order
 * an ender-pearl escape when stuck, an upward wind-charge burst, a low-health retreat, a
 * multi-tick TNT-minecart attack, and plain melee. Each of the first three branches returns once
 * it acts, so at most one of them runs per tick. The cart attack is a state machine whose progress
 * sits in static maps keyed by the bot's UUID, so it carries over between ticks and is shared by
 * every instance of this class. Hotbar slots have fixed roles (0 sword, 7 carts, 8 rails), and
 * movement helpers, cooldown maps and randomness come from ArmyAI.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class MinecartCombatStrategy implements CombatStrategy {

    /**
     * Steps of the cart attack in the order the switch walks them; PLACE_BLOCK is entered only for
     * the raised setup, and NORMAL_SWORD means no attack is in progress.
     */
    private enum CartState {
        NORMAL_SWORD,
        PLACE_BLOCK,
        PLACE_RAIL,
        PLACE_MINECART,
        MOVE_BACK,
        SELECT_BOW,
        DRAW_BOW,
        FIRE_ARROW
    }

    private static final Map<UUID, CartState> botStates = new HashMap<>();
    /**
     * Game time that must be passed before a new cart attack may start; it is written only after
     * an arrow is fired.
     */
    private static final Map<UUID, Long> cartCooldowns = new HashMap<>();
    /**
     * Where the rail goes; in PLACE_BLOCK the support block goes one below it.
     */
    private static final Map<UUID, BlockPos> pendingRailPos = new HashMap<>();
    private static final Map<UUID, UUID> pendingMinecartId = new HashMap<>();
    /**
     * Ticks spent in the current state, reset to 0 on every transition and used both for the
     * timeout and for step timing.
     */
    private static final Map<UUID, Integer> stateTicks = new HashMap<>();

    @Override
    public void tick(BotContext context) {
        ServerPlayer bot = context.bot;
        LivingEntity target = context.target;
        UUID id = bot.getUUID();
        long time = bot.level().getGameTime();

        // The state read here is used for the whole tick, so any transition written below takes
        // effect on the next call.
        botStates.putIfAbsent(id, CartState.NORMAL_SWORD);
        CartState state = botStates.get(id);
        double dist = bot.distanceTo(target);
        boolean lowHealth = bot.getHealth() < 8.0f;

        // Totem equipping
        if (bot.getOffhandItem().isEmpty() || bot.getOffhandItem().getItem() != Items.TOTEM_OF_UNDYING) {
            // Slot 13 is the only totem source; one totem per tick moves into an empty or
            // non-totem offhand, replacing what was there.
            ItemStack inventoryTotems = bot.getInventory().getItem(13);
            if (inventoryTotems.getItem() == Items.TOTEM_OF_UNDYING && !inventoryTotems.isEmpty()) {
                bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
                inventoryTotems.shrink(1);
            }
        }

        // Obstacle escape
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
        boolean isStuckInHole = stuckCount >= 2;

        // The pearl needs a gap of more than 60 ticks since the last throw; with no entry the
        // default 0 lets it fire once game time passes 60.
        if ((isStuckInWater || isStuckInHole) && dist > 5.0) {
            long lastPearl = ArmyAI.pearlCooldowns.getOrDefault(id, 0L);
            if (time - lastPearl > 60L) {
                abortCartAttack(bot);
                if (ArmyAI.getSelectedSlot(bot) != 5) ArmyAI.setSelectedSlot(bot, 5);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                // Pitch is overridden after lookAt so the throw goes out at 45 degrees upward
                // instead of straight at the target's eyes.
                bot.setXRot(-45);
                bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
                bot.swing(InteractionHand.MAIN_HAND);
                ArmyAI.pearlCooldowns.put(id, time);
                ArmyAI.stuckSeconds.put(id, 0);
                return;
            }
        }

        // Wind Charge Up burst
        double yDiff = target.getY() - bot.getY();
        long lastCharge = ArmyAI.windChargeCooldowns.getOrDefault(id, 0L);
        boolean canUseCharge = (time - lastCharge > 40L);

        // Fires when the target stands over 2.5 blocks higher, within 5, the bot is pressed
        // against a wall and over 40 ticks have passed; pitch 90 aims straight down so the charge
        // hits the ground under the bot.
        if (yDiff > 2.5 && dist < 5.0 && bot.horizontalCollision && canUseCharge) {
            abortCartAttack(bot);
            if (ArmyAI.getSelectedSlot(bot) != 2) ArmyAI.setSelectedSlot(bot, 2);
            bot.setXRot(90);
            bot.getMainHandItem().use(bot.level(), bot, InteractionHand.MAIN_HAND);
            bot.swing(InteractionHand.MAIN_HAND);
            ArmyAI.windChargeCooldowns.put(id, time);
            return;
        }

        // Low health cancels any cart attack: close in, the bot swings at 80% or more attack
        // charge; farther out, it holds use on slot 1 and sprints away.
        if (lowHealth) {
            abortCartAttack(bot);
            if (dist < 3.5) {
                if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
                if (bot.getAttackStrengthScale(0) >= 0.8f) {
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
            } else {
                if (ArmyAI.getSelectedSlot(bot) != 1) ArmyAI.setSelectedSlot(bot, 1);
                if (!bot.isUsingItem()) {
                    bot.startUsingItem(InteractionHand.MAIN_HAND);
                }
                Vec3 awayDir = bot.position().subtract(target.position()).normalize();
                Vec3 lookTarget = bot.position().add(awayDir.scale(5));
                bot.lookAt(EntityAnchorArgument.Anchor.EYES, lookTarget);
                Vec3 sep = ArmyAI.getSeparation(bot);
                // Flee speed is the sum of the away direction and separation scaled by 0.45, e.g.
                // away (1,0,0) with no separation gives x velocity 0.45.
                ArmyAI.applyVelocityRaw(bot, (awayDir.x + sep.x) * 0.45, (awayDir.z + sep.z) * 0.45);
                bot.setSprinting(true);
                if (bot.horizontalCollision && bot.onGround()) {
                    bot.jumpFromGround();
                }
            }
            return;
        }

        // Make sure carts are in inventory slot 7
        boolean hasCarts = false;
        // A cart stack found in another slot is moved whole into slot 7, replacing its contents;
        // hasCarts alone decides whether the cart attack can run.
        if (!bot.getInventory().getItem(7).isEmpty() && bot.getInventory().getItem(7).getItem() == Items.TNT_MINECART) {
            hasCarts = true;
        } else {
            int cartSlot = bot.getInventory().findSlotMatchingItem(new ItemStack(Items.TNT_MINECART));
            if (cartSlot >= 0) {
                bot.getInventory().setItem(7, bot.getInventory().getItem(cartSlot).copy());
                bot.getInventory().setItem(cartSlot, ItemStack.EMPTY);
                hasCarts = true;
            }
        }

        // Restock rails if needed
        if (bot.getInventory().getItem(8).isEmpty() || bot.getInventory().getItem(8).getItem() != Items.RAIL) {
            int railSlot = bot.getInventory().findSlotMatchingItem(new ItemStack(Items.RAIL));
            if (railSlot >= 0) {
                bot.getInventory().setItem(8, bot.getInventory().getItem(railSlot).copy());
                bot.getInventory().setItem(railSlot, ItemStack.EMPTY);
            }
        }

        // Core Cart Logic: Non-Blocking State Machine
        if (state != CartState.NORMAL_SWORD && hasCarts) {
            // The value read is the number of earlier ticks in this state, so it is 0 on the first
            // tick after a transition.
            int ticksInState = stateTicks.getOrDefault(id, 0);
            stateTicks.put(id, ticksInState + 1);

            // Times out on the 42nd tick in one state; aborting sets no cooldown, so the attack
            // can restart as soon as its start conditions hold again.
            if (ticksInState > 40 || !target.isAlive() || dist > 12.0) {
                abortCartAttack(bot);
                return;
            }

            BlockPos railPos = pendingRailPos.get(id);
            if (railPos == null) {
                abortCartAttack(bot);
                return;
            }

            bot.setSprinting(false);
            switch (state) {
                case PLACE_BLOCK -> {
                    if (ArmyAI.getSelectedSlot(bot) != 3) ArmyAI.setSelectedSlot(bot, 3);
                    BlockPos blockPos = railPos.below();
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(blockPos));
                    // Clicking the top face of the block under blockPos puts the placed block at
                    // blockPos, directly beneath the rail position.
                    bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(blockPos), Direction.UP, blockPos.below(), false));
                    bot.swing(InteractionHand.MAIN_HAND);
                    // The state moves on whether or not the placement worked, so each placing step
                    // takes exactly one tick.
                    botStates.put(id, CartState.PLACE_RAIL);
                    stateTicks.put(id, 0);
                }
                case PLACE_RAIL -> {
                    if (ArmyAI.getSelectedSlot(bot) != 8) ArmyAI.setSelectedSlot(bot, 8);
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(railPos));
                    bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(railPos), Direction.UP, railPos.below(), false));
                    bot.swing(InteractionHand.MAIN_HAND);
                    botStates.put(id, CartState.PLACE_MINECART);
                    stateTicks.put(id, 0);
                }
                case PLACE_MINECART -> {
                    if (ArmyAI.getSelectedSlot(bot) != 7) ArmyAI.setSelectedSlot(bot, 7);
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(railPos));
                    bot.gameMode.useItemOn(bot, bot.level(), bot.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(railPos), Direction.UP, railPos, false));
                    bot.swing(InteractionHand.MAIN_HAND);
                    // Locate cart
                    List<Entity> carts = bot.level().getEntitiesOfClass(Entity.class, new AABB(railPos).inflate(1.0), e -> e instanceof MinecartTNT);
                    if (!carts.isEmpty()) {
                        pendingMinecartId.put(id, carts.get(0).getUUID());
                    }
                    botStates.put(id, CartState.MOVE_BACK);
                    stateTicks.put(id, 0);
                }
                case MOVE_BACK -> {
                    Vec3 awayDir = bot.position().subtract(Vec3.atCenterOf(railPos)).normalize();
                    ArmyAI.applyVelocityRaw(bot, awayDir.x * 0.2, awayDir.z * 0.2);
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(railPos));
                    // Backs off at 0.2 per tick until more than 3 blocks from the rail or until
                    // ticksInState reaches 9, the tenth tick in this state, then stops.
                    if (ticksInState > 8 || bot.position().distanceTo(Vec3.atCenterOf(railPos)) > 3.0) {
                        ArmyAI.applyVelocityRaw(bot, 0.0, 0.0);
                        botStates.put(id, CartState.SELECT_BOW);
                        stateTicks.put(id, 0);
                    }
                }
                case SELECT_BOW -> {
                    if (ArmyAI.getSelectedSlot(bot) != 6) ArmyAI.setSelectedSlot(bot, 6);
                    UUID cartId = pendingMinecartId.get(id);
                    if (cartId == null) { abortCartAttack(bot); return; }
                    Entity cart = bot.level().getEntity(cartId);
                    if (cart == null) { abortCartAttack(bot); return; }
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, cart.position().add(0, 0.5, 0));
                    // Draw starts here, so the bow is already drawing while DRAW_BOW counts.
                    bot.startUsingItem(InteractionHand.MAIN_HAND);
                    botStates.put(id, CartState.DRAW_BOW);
                    stateTicks.put(id, 0);
                }
                case DRAW_BOW -> {
                    UUID cartId = pendingMinecartId.get(id);
                    Entity cart = cartId != null ? bot.level().getEntity(cartId) : null;
                    if (cart == null) { abortCartAttack(bot); return; }
                    bot.lookAt(EntityAnchorArgument.Anchor.EYES, cart.position().add(0, 0.5, 0));
                    // Holds for ticksInState 0, 1 and 2 and switches on the fourth tick, with the
                    // release one tick later.
                    if (ticksInState >= 3) {
                        botStates.put(id, CartState.FIRE_ARROW);
                        stateTicks.put(id, 0);
                    }
                }
                case FIRE_ARROW -> {
                    UUID cartId = pendingMinecartId.get(id);
                    Entity cart = cartId != null ? bot.level().getEntity(cartId) : null;
                    if (cart != null) {
                        bot.lookAt(EntityAnchorArgument.Anchor.EYES, cart.position().add(0, 0.5, 0));
                    }
                    // Releases even if the cart has vanished; the next attack may start 30 to 49
                    // ticks later, e.g. firing at time 1000 with a roll of 5 allows a start once
                    // time exceeds 1035.
                    bot.releaseUsingItem();
                    cartCooldowns.put(id, time + 30L + ArmyAI.random.nextInt(20));
                    abortCartAttack(bot);
                }
            }
        } else {
            // Normal melee phase
            if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
            bot.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
            
            Vec3 separation = ArmyAI.getSeparation(bot);
            Vec3 jitter = ArmyAI.getRandomJitter(bot);
            if (dist > 3.0) {
                Vec3 dir = target.position().subtract(bot.position()).normalize();
                // Chase velocity mixes direction, separation and jitter, e.g. direction (1,0,0),
                // separation (0.5,0,0) and no jitter give x 0.28 + 0.15 = 0.43.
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
                // In range, the bot strikes only at full attack charge and jumps first on about
                // half of those hits.
                if (bot.getAttackStrengthScale(0) >= 1.0f) {
                    if (bot.onGround() && ArmyAI.random.nextBoolean()) {
                        bot.jumpFromGround();
                    }
                    bot.swing(InteractionHand.MAIN_HAND);
                    bot.attack(target);
                }
            }

            // Activate cart attack when ground stable and range optimal (3.5m to 5.5m)
            long cooldown = cartCooldowns.getOrDefault(id, 0L);
            // The attack starts only between 3.5 and 5.5 blocks with both fighters on the ground;
            // the state set here begins running next tick.
            if (hasCarts && time > cooldown && dist >= 3.5 && dist <= 5.5 && bot.onGround() && target.onGround()) {
                // Find target placement location
                Vec3 dirToTarget = target.position().subtract(bot.position()).normalize();
                // Aims 1.5 blocks toward the target and rounds down to a block, e.g. bot at
                // (0.5,64,0.5) facing +x gives (2.0,64,0.5), so block (2,64,0).
                BlockPos placePos = BlockPos.containing(bot.position().add(dirToTarget.scale(1.5)));

                // Randomly pick a raised-block setup or a rail placed directly on the ground
                boolean altSetup = ArmyAI.random.nextBoolean();
                if (altSetup) {
                    // Place a block first, then put the rail on top of it
                    if (bot.level().getBlockState(placePos).canBeReplaced() && bot.level().getBlockState(placePos.below()).isSolidRender()) {
                        pendingRailPos.put(id, placePos.above());
                        botStates.put(id, CartState.PLACE_BLOCK);
                        stateTicks.put(id, 0);
                    }
                } else {
                    if (bot.level().getBlockState(placePos).canBeReplaced() && bot.level().getBlockState(placePos.below()).isSolidRender()) {
                        pendingRailPos.put(id, placePos);
                        botStates.put(id, CartState.PLACE_RAIL);
                        stateTicks.put(id, 0);
                    }
                }
            }
        }
    }

    /**
     * Ends any cart attack: it cancels a bow draw, returns to slot 0 and clears the pending rail
     * and cart, but leaves cooldown and tick count alone, which the next start resets.
     */
    private void abortCartAttack(ServerPlayer bot) {
        UUID id = bot.getUUID();
        if (bot.isUsingItem() && bot.getMainHandItem().getItem() == Items.BOW) {
            bot.stopUsingItem();
        }
        if (ArmyAI.getSelectedSlot(bot) != 0) ArmyAI.setSelectedSlot(bot, 0);
        botStates.put(id, CartState.NORMAL_SWORD);
        pendingRailPos.remove(id);
        pendingMinecartId.remove(id);
    }
}
