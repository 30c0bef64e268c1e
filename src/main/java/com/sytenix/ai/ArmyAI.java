/*
 * Drives server-side bot players each tick from shared static maps keyed by bot UUID, or by player
 * name for setup that is still queued. tick applies any queued class and gear, then dispatches on
 * the bot's State: ATTACK with a live target in the same level goes to the class strategy from
 * CombatManager, PATROL and ASSEMBLE move the bot by writing its velocity directly, and every
 * other case idles. arrangeFormation computes a ground-snapped slot per bot relative to a
 * commander and switches every bot already in botStates to ASSEMBLE, which handleAssemble then
 * walks toward. equipBot builds the whole kit from material names, flags and the bot's class, so
 * the class has to be recorded before it runs.
 */
package com.sytenix.ai;

import com.sytenix.ai.strategy.BotContext;
import com.sytenix.ai.strategy.CombatManager;
import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfigManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class ArmyAI {

    /**
     * Behaviour mode per bot; tick falls back to IDLE handling for ATTACK when the target is
     * missing, dead or in another level, without changing the stored state.
     */
    public enum State {
        IDLE, PATROL, ATTACK, ASSEMBLE
    }

    /**
     * Bot UUID to target UUID; tick resolves the target through the bot's own level, so a target
     * in another level or of a non-living type is treated as absent.
     */
    public static Map<UUID, UUID> botTargets = new HashMap<>();
    public static Map<UUID, State> botStates = new HashMap<>();
    /**
     * Bot UUID to combat class; readers default to CLASSIC when a bot has no entry.
     */
    public static Map<UUID, ArmyConfig.BotClass> botClasses = new HashMap<>();
    /**
     * Keyed by player name rather than UUID; tick moves an entry into botClasses on the bot's
     * first tick and removes it, so each queued class is applied once.
     */
    public static final Map<String, ArmyConfig.BotClass> pendingBotClasses = new HashMap<>();
    /**
     * Bot UUID to the assembly point; arrangeFormation clears and refills it, and a bot with no
     * entry idles while in ASSEMBLE.
     */
    public static final Map<UUID, Vec3> formationTargets = new HashMap<>();

    /**
     * Queued kit for a named bot: the five strings are material names resolved by getArmorItem and
     * getSwordItem (unknown or null means diamond), and the flags select armour and sword
     * enchantments in equipBot.
     */
    public record BotGearConfig(String helmet, String chestplate, String leggings, String boots, String sword,
            boolean maxEnchantArmor, boolean randomProt, boolean enchantSword) {
    }

    /**
     * Keyed by player name like pendingBotClasses and consumed once by tick.
     */
    public static final Map<String, BotGearConfig> pendingGear = new HashMap<>();

    public static final Map<UUID, Long> windChargeCooldowns = new HashMap<>();
    public static final Map<UUID, Long> blockPlaceCooldowns = new HashMap<>();
    public static final Map<UUID, Long> pearlCooldowns = new HashMap<>();
    public static final Map<UUID, Long> potionCooldowns = new HashMap<>();
    public static final Map<UUID, Vec3> lastPositions = new HashMap<>();
    public static final Map<UUID, Integer> stuckSeconds = new HashMap<>();

    /**
     * Shared by idle turns, patrol scans, the random protection level and jitter, so their results
     * depend on the order in which bots are ticked.
     */
    public static final Random random = new Random();

    /**
     * Runs one AI step for a bot; setup from the pending maps happens at the start of the step,
     * before any movement or combat.
     */
    public static void tick(ServerPlayer bot) {
        // Apply pending preset settings if available
        String name = bot.getName().getString();
        // The class is applied before the gear below because equipBot reads botClasses to choose
        // the offhand item, weapon enchantments and class items.
        if (pendingBotClasses.containsKey(name)) {
            botClasses.put(bot.getUUID(), pendingBotClasses.remove(name));
        }

        // A queued entry clears the inventory even when its value is null, which leaves the bot
        // with nothing but what it already wears.
        if (pendingGear.containsKey(name)) {
            BotGearConfig gear = pendingGear.remove(name);
            bot.getInventory().clearContent(); // Clear default items
            if (gear != null) {
                equipBot(bot, gear.helmet(), gear.chestplate(), gear.leggings(), gear.boots(), gear.sword(),
                        gear.maxEnchantArmor(), gear.randomProt(), gear.enchantSword());
            }
        } else {
            // Fallback for direct joins without preset
            if (bot.getMainHandItem().isEmpty()) {
                // Runs on any tick where the main hand is empty with no queued gear, so emptying
                // slot 0 re-issues the full diamond kit.
                equipBot(bot, "diamond", "diamond", "diamond", "diamond", "diamond", false, false, false);
            }
        }

        // Gives a new bot a state so the lookup below is not null.
        botStates.putIfAbsent(bot.getUUID(), State.IDLE);

        State currentState = botStates.get(bot.getUUID());
        LivingEntity target = null;
        UUID targetId = botTargets.get(bot.getUUID());

        if (targetId != null) {
            Entity entity = bot.level().getEntity(targetId);
            if (entity instanceof LivingEntity le) {
                target = le;
            }
        }

        // All four conditions must hold; otherwise an ATTACK bot drops through to the final else
        // and idles.
        if (currentState == State.ATTACK && target != null && target.isAlive() && target.level() == bot.level()) {
            ArmyConfig.BotClass bClass = botClasses.getOrDefault(bot.getUUID(), ArmyConfig.BotClass.CLASSIC);
            // The context is rebuilt each tick, so changes to the configured difficulty take
            // effect on the next tick.
            BotContext ctx = new BotContext(bot, target, ArmyConfigManager.getConfig().currentDifficulty, bClass);
            CombatManager.getStrategy(bClass).tick(ctx);
        } else if (currentState == State.PATROL) {
            handlePatrol(bot);
        } else if (currentState == State.ASSEMBLE) {
            handleAssemble(bot);
        } else {
            handleIdle(bot);
        }
    }

    public static final Map<UUID, Vec3> forcedLookTargets = new HashMap<>();
    /**
     * Yaw of the commander at the last arrangeFormation; every bot that reaches its slot copies
     * it, so all formed bots face the same way.
     */
    public static float assemblyYRot = 0;

    /**
     * Walks the bot toward its formation slot on the horizontal plane and pins it there once
     * within 0.15 blocks; without a slot it idles.
     */
    public static void handleAssemble(ServerPlayer bot) {
        Vec3 target = formationTargets.get(bot.getUUID());

        if (target != null) {
            // Height is zeroed on both points, so a slot above or below the bot counts as reached
            // when it is directly overhead or underneath.
            double dist2D = bot.position().multiply(1, 0, 1).distanceTo(target.multiply(1, 0, 1));

            // Inside this radius the snap below runs every tick, which holds the bot on the exact
            // slot.
            if (dist2D > 0.15) {
                // Move using manual velocity
                Vec3 dir = target.subtract(bot.position()).normalize();
                // Speed is read before the sprint flag is updated below, so a change in sprinting
                // only alters the step from the next tick.
                double speed = bot.isSprinting() ? 0.35 : 0.25;

                // Sprint if far away to catch up to formation
                if (dist2D > 10.0 && !bot.isSprinting()) {
                    bot.setSprinting(true);
                } else if (dist2D <= 10.0 && bot.isSprinting()) {
                    bot.setSprinting(false);
                }

                applySafeVelocity(bot, dir.x * speed, dir.z * speed);
                // Aims 1.6 blocks above the slot, roughly eye height, so the bot looks level
                // rather than down at its feet.
                bot.lookAt(EntityAnchorArgument.Anchor.EYES,
                        target.add(0, 1.6, 0));

                // Jumping when blocked on the ground lets the bot climb single-block steps on its
                // way.
                if (bot.horizontalCollision && bot.onGround()) {
                    bot.jumpFromGround();
                }
            } else {
                // Formed! teleport snap
                bot.setPos(target.x, target.y, target.z);
                applyVelocityRaw(bot, 0, 0);
                bot.setSprinting(false); // Stop sprinting once formed

                bot.setYRot(assemblyYRot);
                bot.setXRot(0);
                bot.yHeadRot = assemblyYRot;
                bot.yBodyRot = assemblyYRot;
            }
        } else {
            handleIdle(bot);
        }
    }

    /**
     * Stops horizontal motion while keeping vertical velocity so gravity and jumps still resolve,
     * then either stares at a forced point or occasionally turns.
     */
    public static void handleIdle(ServerPlayer bot) {
        bot.setDeltaMovement(0, bot.getDeltaMovement().y, 0);

        // A forced look point suppresses the random turning below completely.
        if (forcedLookTargets.containsKey(bot.getUUID())) {
            bot.lookAt(EntityAnchorArgument.Anchor.EYES,
                    forcedLookTargets.get(bot.getUUID()));
            return;
        }

        // Idle scanning logic: every 60 ticks (3 seconds)
        // there is a 33% chance for the bot to turn
        if (bot.tickCount % 60 == 0) {
            if (random.nextInt(3) == 0) {
                // Random turn of up to 30 degrees left or right
                float lookChange = (random.nextFloat() - 0.5f) * 60.0f;
                bot.setYRot(bot.getYRot() + lookChange);
            }
        }
    }

    /**
     * Alternates moving and standing within a 200-tick cycle whose phase is shifted per bot by its
     * UUID hash, so bots do not all start walking together.
     */
    private static void handlePatrol(ServerPlayer bot) {
        // 10 second cycle = 200 ticks
        long cycleLength = 200;
        long uniqueOffset = bot.getUUID().hashCode();
        // floorMod keeps the timer in 0..199 even when the hash is negative and makes the sum
        // negative.
        long timer = Math.floorMod(bot.level().getGameTime() + uniqueOffset, cycleLength);

        if (timer < 60) {
            // 3 seconds moving
            long currentCycleSeed = Math.floorDiv(bot.level().getGameTime() + uniqueOffset, cycleLength);
            Random cycleRandom = new Random(currentCycleSeed);
            double angle = Math.toRadians(cycleRandom.nextInt(360));
            double speed = 0.12;

            // Avoid crowding
            Vec3 separation = getSeparation(bot);

            // The separation push is added to the 0.12 walk speed and can outweigh it; for example
            // a neighbour 1 block away pushes about 0.51.
            applySafeVelocity(bot, Math.cos(angle) * speed + separation.x, Math.sin(angle) * speed + separation.z);

            Vec3 lookPos = bot.position().add(Math.cos(angle) * 5, 0, Math.sin(angle) * 5);
            bot.lookAt(EntityAnchorArgument.Anchor.EYES, lookPos);

            if (bot.horizontalCollision && bot.onGround()) {
                bot.jumpFromGround();
            }
        } else {
            // 7 seconds stationary, constant rotation scanning
            applyVelocityRaw(bot, 0, 0);
            // With the timer in 60..199, this fires at 80, 120 and 160, giving three turns of up
            // to 60 degrees either way per cycle.
            if (timer % 40 == 0) {
                float scanAngle = (random.nextFloat() - 0.5f) * 120.0f;
                bot.setYRot(bot.getYRot() + scanAngle);
            }
        }
    }

    /**
     * Applies horizontal velocity manually for Fake Players to ensure movement
     * along with idle states.
     */
    public static void applyVelocityRaw(ServerPlayer bot, double x, double z) {
        Vec3 current = bot.getDeltaMovement();
        bot.setDeltaMovement(x, current.y, z);
    }

    /**
     * Like applyVelocityRaw but refuses to step horizontally toward a block that has air
     * underneath while the bot stands on ground.
     */
    private static void applySafeVelocity(ServerPlayer bot, double x, double z) {
        // A zero request only clears horizontal motion and skips the look-ahead.
        if (x == 0 && z == 0) {
            bot.setDeltaMovement(0, bot.getDeltaMovement().y, 0);
            return;
        }

        // Look ahead to see if there's a drop
        Vec3 currentPos = bot.position();
        // The probe point is one block ahead of the feet in the travel direction; for example
        // moving in +x from (10.5, 64, 3.5) probes block (11, 64, 3) and checks (11, 63, 3) below
        // it.
        Vec3 moveVec = new Vec3(x, 0, z).normalize().scale(1.0);
        BlockPos nextBlockPos = BlockPos.containing(currentPos.add(moveVec));

        // Check if there's solid ground below next block
        BlockPos groundBelowNext = nextBlockPos.below();
        // Only air counts as a drop, so water or lava below is walked into, and the check is
        // skipped while airborne so jumps keep their horizontal motion.
        boolean isLedge = bot.level().getBlockState(groundBelowNext).isAir() && bot.onGround();

        if (isLedge) {
            // Ledge detected! Stop horizontal movement
            bot.setDeltaMovement(0, bot.getDeltaMovement().y, 0);
        } else {
            bot.setDeltaMovement(x, bot.getDeltaMovement().y, z);
        }
    }

    /**
     * Sums a push away from each nearby bot, weighted by the larger radius and weight of the pair,
     * then scales the total by 0.85.
     */
    public static Vec3 getSeparation(ServerPlayer bot) {
        Vec3 force = Vec3.ZERO;
        ArmyConfig.BotClass myClass = botClasses.getOrDefault(bot.getUUID(), ArmyConfig.BotClass.CLASSIC);
        double myRadius = 2.5;
        double myWeight = 1.0;

        // Classes that need more room get a wider radius and a stronger push; 5.5 is the largest
        // radius and matches the search box below.
        if (myClass == ArmyConfig.BotClass.MINECART) {
            myRadius = 5.5;
            myWeight = 2.5;
        } else if (myClass == ArmyConfig.BotClass.GROUND_MACE) {
            myRadius = 4.5;
            myWeight = 2.0;
        } else if (myClass == ArmyConfig.BotClass.ELYTRA_MACE) {
            myRadius = 4.0;
            myWeight = 1.5;
        }

        List<ServerPlayer> neighbors = bot.level().getEntitiesOfClass(ServerPlayer.class,
                bot.getBoundingBox().inflate(5.5), e -> e != bot);

        for (ServerPlayer neighbor : neighbors) {
            // Only avoid other Fake Players
            if (neighbor.getClass().getName().contains("Fake")) {
                ArmyConfig.BotClass nClass = botClasses.getOrDefault(neighbor.getUUID(), ArmyConfig.BotClass.CLASSIC);
                double nRadius = 2.5;
                double nWeight = 1.0;

                if (nClass == ArmyConfig.BotClass.MINECART) {
                    nRadius = 5.5;
                    nWeight = 2.5;
                } else if (nClass == ArmyConfig.BotClass.GROUND_MACE) {
                    nRadius = 4.5;
                    nWeight = 2.0;
                } else if (nClass == ArmyConfig.BotClass.ELYTRA_MACE) {
                    nRadius = 4.0;
                    nWeight = 1.5;
                }

                // Using the larger of the two values makes the push symmetric: both bots of a pair
                // feel the same strength.
                double effectiveRadius = Math.max(myRadius, nRadius);
                double combinedWeight = Math.max(myWeight, nWeight);

                Vec3 away = bot.position().subtract(neighbor.position());
                double dist = away.length();
                // dist > 0 skips exactly coincident bots, which have no direction to push along.
                if (dist > 0 && dist < effectiveRadius) {
                    // Stronger force the closer they are
                    double strength = (1.0 - (dist / effectiveRadius)) * combinedWeight;
                    force = force.add(away.normalize().scale(strength));
                }
            }
        }
        return force.scale(0.85);
    }

    /**
     * On every fifth tick returns an offset with x and z each in [-0.125, 0.125); on other ticks
     * returns zero.
     */
    public static Vec3 getRandomJitter(ServerPlayer bot) {
        // Every 5 ticks, add a tiny random horizontal offset
        if (bot.tickCount % 5 == 0) {
            double rx = (random.nextDouble() - 0.5) * 0.25;
            double rz = (random.nextDouble() - 0.5) * 0.25;
            return new Vec3(rx, 0, rz);
        }
        return Vec3.ZERO;
    }

    /**
     * Sets survival mode, fills the offhand, armour slots and fixed inventory slots from the
     * materials, flags and the bot's recorded class, and selects slot 0 at the end; it does
     * nothing outside a ServerLevel.
     */
    public static void equipBot(ServerPlayer bot, String helmetMat, String chestplateMat, String leggingsMat,
            String bootsMat, String swordMat, boolean maxEnchantArmor, boolean randomProt, boolean enchantSword) {
        if (!(bot.level() instanceof ServerLevel world))
            return;

        // Bots must be in survival mode for combat
        bot.setGameMode(GameType.SURVIVAL);

        // Enchantments are looked up in the world's registry, and lookupOrThrow fails if that
        // registry is absent.
        var registry = world.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

        ArmyConfig.BotClass bClass = botClasses.getOrDefault(bot.getUUID(), ArmyConfig.BotClass.CLASSIC);

        // Equip Offhand Shield/Totem based on class
        boolean isShieldUser;
        // These four classes always get a totem, AXE always gets a shield, and any other class
        // picks by the parity of its UUID hash, giving roughly half of them shields.
        if (bClass == ArmyConfig.BotClass.SWORD || bClass == ArmyConfig.BotClass.CRYSTAL ||
                bClass == ArmyConfig.BotClass.GROUND_MACE || bClass == ArmyConfig.BotClass.ELYTRA_MACE) {
            isShieldUser = false;
        } else if (bClass == ArmyConfig.BotClass.AXE) {
            isShieldUser = true;
        } else {
            isShieldUser = Math.abs(bot.getUUID().hashCode()) % 2 == 0;
        }

        if (isShieldUser) {
            bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        } else {
            bot.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        }

        // Armor
        ItemStack helmet = new ItemStack(getArmorItem(helmetMat, EquipmentSlot.HEAD));
        ItemStack chest = new ItemStack(getArmorItem(chestplateMat, EquipmentSlot.CHEST));
        ItemStack legs = new ItemStack(getArmorItem(leggingsMat, EquipmentSlot.LEGS));
        ItemStack boots = new ItemStack(getArmorItem(bootsMat, EquipmentSlot.FEET));

        // Max enchant takes precedence over randomProt; with neither flag set the armour stays
        // unenchanted.
        if (maxEnchantArmor) {
            addEnchants(helmet, registry,
                    new EnchData[] { new EnchData(Enchantments.PROTECTION, 4),
                            new EnchData(Enchantments.UNBREAKING, 3) });
            addEnchants(chest, registry,
                    new EnchData[] { new EnchData(Enchantments.PROTECTION, 4),
                            new EnchData(Enchantments.UNBREAKING, 3) });
            addEnchants(legs, registry,
                    new EnchData[] { new EnchData(Enchantments.PROTECTION, 4),
                            new EnchData(Enchantments.UNBREAKING, 3) });
            addEnchants(boots, registry,
                    new EnchData[] { new EnchData(Enchantments.PROTECTION, 4),
                            new EnchData(Enchantments.UNBREAKING, 3) });
        } else if (randomProt) {
            // Randomly 2 or 3 prot
            int protLevel = random.nextBoolean() ? 3 : 2;
            addEnchants(helmet, registry, new EnchData[] { new EnchData(Enchantments.PROTECTION, protLevel) });
            addEnchants(chest, registry, new EnchData[] { new EnchData(Enchantments.PROTECTION, protLevel) });
            addEnchants(legs, registry, new EnchData[] { new EnchData(Enchantments.PROTECTION, protLevel) });
            addEnchants(boots, registry, new EnchData[] { new EnchData(Enchantments.PROTECTION, protLevel) });
        }

        bot.setItemSlot(EquipmentSlot.HEAD, helmet);
        bot.setItemSlot(EquipmentSlot.CHEST, chest);
        bot.setItemSlot(EquipmentSlot.LEGS, legs);
        bot.setItemSlot(EquipmentSlot.FEET, boots);

        // Weapon - Sharpness 5 by default, Knockback 1 for crystal
        Item mainWeaponItem = getSwordItem(swordMat);
        EnchData[] weaponEnchants = new EnchData[] { new EnchData(Enchantments.SHARPNESS, 5) };

        ItemStack mainWeapon = new ItemStack(mainWeaponItem);

        // CRYSTAL always gets Knockback 1 on its weapon whatever enchantSword says, adding
        // Sharpness 5 only when that flag is set.
        if (bClass == ArmyConfig.BotClass.CRYSTAL) {
            if (enchantSword) {
                weaponEnchants = new EnchData[] { new EnchData(Enchantments.SHARPNESS, 5),
                        new EnchData(Enchantments.KNOCKBACK, 1) };
            } else {
                weaponEnchants = new EnchData[] { new EnchData(Enchantments.KNOCKBACK, 1) };
            }
            addEnchants(mainWeapon, registry, weaponEnchants);
        } else if (enchantSword || mainWeaponItem != getSwordItem(swordMat)) {
            // Only enchant when enchantSword is set
            addEnchants(mainWeapon, registry, weaponEnchants);
        }

        // Fixed layout: 0 weapon, 1 golden apples, 2 wind charges, 3 pickaxe, 4 mace or axe, 5
        // pearls, 8 obsidian, 13 to 15 totems, water and cobwebs; class items below fill 6, 7, 9
        // and more.
        bot.getInventory().setItem(0, mainWeapon);

        // basic supplies for fighting
        bot.getInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE, 64));
        bot.getInventory().setItem(2, new ItemStack(Items.WIND_CHARGE, 64));

        ItemStack pick = new ItemStack(Items.DIAMOND_PICKAXE);
        addEnchants(pick, registry, new EnchData[] { new EnchData(Enchantments.UNBREAKING, 3),
                new EnchData(Enchantments.MENDING, 1), new EnchData(Enchantments.EFFICIENCY, 5),
                new EnchData(Enchantments.SILK_TOUCH, 1) });
        bot.getInventory().setItem(3, pick);

        // Only the two mace classes trade the axe in slot 4 for a Density mace.
        if (bClass == ArmyConfig.BotClass.GROUND_MACE || bClass == ArmyConfig.BotClass.ELYTRA_MACE) {
            ItemStack mace = new ItemStack(Items.MACE);
            addEnchants(mace, registry, new EnchData[] { new EnchData(Enchantments.DENSITY, 3),
                    new EnchData(Enchantments.UNBREAKING, 3) });
            bot.getInventory().setItem(4, mace);
        } else {
            ItemStack axe = new ItemStack(Items.DIAMOND_AXE);
            addEnchants(axe, registry,
                    new EnchData[] { new EnchData(Enchantments.SHARPNESS, 5),
                            new EnchData(Enchantments.UNBREAKING, 3),
                            new EnchData(Enchantments.MENDING, 1) });
            bot.getInventory().setItem(4, axe);
        }

        bot.getInventory().setItem(5, new ItemStack(Items.ENDER_PEARL, 16));

        // Placement blocks
        bot.getInventory().setItem(8, new ItemStack(Items.OBSIDIAN, 64));

        // Spare totems, water bucket and cobwebs
        bot.getInventory().setItem(13, new ItemStack(Items.TOTEM_OF_UNDYING, 64));
        bot.getInventory().setItem(14, new ItemStack(Items.WATER_BUCKET, 1));
        bot.getInventory().setItem(15, new ItemStack(Items.COBWEB, 64));

        // Class items are written last, so they replace anything already placed in the same slot.
        if (bClass == ArmyConfig.BotClass.CRYSTAL) {
            bot.getInventory().setItem(7, new ItemStack(Items.END_CRYSTAL, 64));
        } else if (bClass == ArmyConfig.BotClass.SWORD) {
            // Add Strong Strength and Swiftness for sword bots
            bot.getInventory().setItem(6, createPotion(Potions.STRONG_SWIFTNESS, 64));
            bot.getInventory().setItem(7, createPotion(Potions.STRONG_STRENGTH, 64));
        } else if (bClass == ArmyConfig.BotClass.ELYTRA_MACE) {
            bot.getInventory().setItem(6, new ItemStack(Items.FIREWORK_ROCKET, 64));

            // Elytra goes into slot 9
            ItemStack elytra = new ItemStack(Items.ELYTRA);
            addEnchants(elytra, registry,
                    new EnchData[] { new EnchData(Enchantments.UNBREAKING, 3), new EnchData(Enchantments.MENDING, 1) });
            bot.getInventory().setItem(9, elytra);
        } else if (bClass == ArmyConfig.BotClass.MINECART) {
            ItemStack flameBow = new ItemStack(Items.BOW);
            addEnchants(flameBow, registry,
                    new EnchData[] { new EnchData(Enchantments.FLAME, 1), new EnchData(Enchantments.INFINITY, 1),
                            new EnchData(Enchantments.POWER, 5) });
            bot.getInventory().setItem(6, flameBow);

            bot.getInventory().setItem(7, new ItemStack(Items.TNT_MINECART, 64));
            bot.getInventory().setItem(8, new ItemStack(Items.RAIL, 64));
            // For MINECART this replaces the pickaxe in slot 3 with cobblestone, and rails in slot
            // 8 replace the obsidian.
            bot.getInventory().setItem(3, new ItemStack(Items.COBBLESTONE, 64));
            // A single arrow is enough for a bow with Infinity.
            bot.getInventory().setItem(16, new ItemStack(Items.ARROW, 1));
            // 4 TNT minecart stacks total (slot 7 plus 3 others)
            bot.getInventory().setItem(9, new ItemStack(Items.TNT_MINECART, 64));
            bot.getInventory().setItem(10, new ItemStack(Items.TNT_MINECART, 64));
            bot.getInventory().setItem(11, new ItemStack(Items.TNT_MINECART, 64));
            bot.getInventory().setItem(12, new ItemStack(Items.RAIL, 64));
        }

        // Ensure hand is selected
        setSelectedSlot(bot, 0);
    }

    /**
     * An enchantment key paired with the level addEnchants should set.
     */
    record EnchData(ResourceKey<Enchantment> key, int level) {
    }

    /**
     * Merges the given enchantments into whatever the stack already has; an enchantment already
     * present is overwritten with the new level, and a key absent from the registry throws.
     */
    private static void addEnchants(ItemStack stack, Registry<Enchantment> registry, EnchData[] enchants) {
        ItemEnchantments existing = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable builder = new ItemEnchantments.Mutable(existing);
        for (EnchData data : enchants) {
            Holder<Enchantment> entry = registry.getOrThrow(data.key);
            builder.set(entry, data.level);
        }
        stack.set(DataComponents.ENCHANTMENTS, builder.toImmutable());
    }

    /**
     * Builds a stack of splash potions carrying the given potion effect in its contents component.
     */
    private static ItemStack createPotion(Holder<Potion> potion,
            int count) {
        ItemStack stack = new ItemStack(Items.SPLASH_POTION, count);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        return stack;
    }

    public static void setSelectedSlot(ServerPlayer bot, int slot) {
        bot.getInventory().setSelectedSlot(slot);
    }

    public static int getSelectedSlot(ServerPlayer bot) {
        return bot.getInventory().getSelectedSlot();
    }

    /**
     * Maps a material name, case-insensitively, to the armour item for the slot; null or an
     * unrecognised name yields diamond, and any non-armour slot yields a diamond helmet.
     */
    private static Item getArmorItem(String material, EquipmentSlot slot) {
        if (material == null)
            material = "diamond";
        material = material.toLowerCase();
        return switch (slot) {
            case HEAD -> switch (material) {
                case "netherite" -> Items.NETHERITE_HELMET;
                case "iron" -> Items.IRON_HELMET;
                case "gold" -> Items.GOLDEN_HELMET;
                case "leather" -> Items.LEATHER_HELMET;
                case "chainmail" -> Items.CHAINMAIL_HELMET;
                default -> Items.DIAMOND_HELMET;
            };
            case CHEST -> switch (material) {
                case "netherite" -> Items.NETHERITE_CHESTPLATE;
                case "iron" -> Items.IRON_CHESTPLATE;
                case "gold" -> Items.GOLDEN_CHESTPLATE;
                case "leather" -> Items.LEATHER_CHESTPLATE;
                case "chainmail" -> Items.CHAINMAIL_CHESTPLATE;
                default -> Items.DIAMOND_CHESTPLATE;
            };
            case LEGS -> switch (material) {
                case "netherite" -> Items.NETHERITE_LEGGINGS;
                case "iron" -> Items.IRON_LEGGINGS;
                case "gold" -> Items.GOLDEN_LEGGINGS;
                case "leather" -> Items.LEATHER_LEGGINGS;
                case "chainmail" -> Items.CHAINMAIL_LEGGINGS;
                default -> Items.DIAMOND_LEGGINGS;
            };
            case FEET -> switch (material) {
                case "netherite" -> Items.NETHERITE_BOOTS;
                case "iron" -> Items.IRON_BOOTS;
                case "gold" -> Items.GOLDEN_BOOTS;
                case "leather" -> Items.LEATHER_BOOTS;
                case "chainmail" -> Items.CHAINMAIL_BOOTS;
                default -> Items.DIAMOND_BOOTS;
            };
            default -> Items.DIAMOND_HELMET;
        };
    }

    /**
     * Sword materials differ from armour ones: stone and wooden exist here, while leather and
     * chainmail fall through to diamond.
     */
    private static Item getSwordItem(String material) {
        if (material == null)
            material = "diamond";
        return switch (material.toLowerCase()) {
            case "netherite" -> Items.NETHERITE_SWORD;
            case "iron" -> Items.IRON_SWORD;
            case "gold" -> Items.GOLDEN_SWORD;
            case "stone" -> Items.STONE_SWORD;
            case "wooden" -> Items.WOODEN_SWORD;
            default -> Items.DIAMOND_SWORD;
        };
    }

    /**
     * Computes a slot for each listed bot in front of the commander in the given pattern, grounds
     * it, stores it in formationTargets and switches bots to ASSEMBLE.
     */
    public static void arrangeFormation(ServerPlayer commander, List<ServerPlayer> bots,
            ArmyConfig.AssemblyPattern pattern) {
        if (bots.isEmpty())
            return;

        // Clearing drops slots for bots not in this list, so they idle in ASSEMBLE instead of
        // walking to old positions.
        formationTargets.clear();
        Vec3 center = commander.position();
        assemblyYRot = commander.getYRot();
        // Minecraft yaw 0 faces +z, so forward is (-sin, 0, cos); yaw 90 gives (-1, 0, 0).
        double fX = -Math.sin(assemblyYRot * Math.PI / 180.0);
        double fZ = Math.cos(assemblyYRot * Math.PI / 180.0);
        Vec3 dir = new Vec3(fX, 0, fZ).normalize();

        // Right side is 90 deg clockwise from forward in minecraft coord space
        Vec3 right = new Vec3(-dir.z, 0, dir.x).normalize();

        double spacing = 2.0;
        int n = bots.size();

        for (int i = 0; i < n; i++) {
            ServerPlayer bot = bots.get(i);
            double offsetX = 0;
            // offsetX runs along 'right' and offsetZ along 'dir'; every pattern starts at least 4
            // blocks (2 + spacing) ahead of the commander.
            double offsetZ = 0; // Offset from commander (positive is forward)

            switch (pattern) {
                case LINE -> {
                    // Centres the row on the commander; for n = 5 the offsets are -4, -2, 0, 2 and
                    // 4.
                    offsetX = (i - (n - 1) / 2.0) * spacing;
                    offsetZ = 2.0 + spacing;
                }
                case SQUARE -> {
                    // Hollow square
                    // Each edge holds side-1 bots, so the four edges hold 4*(side-1) >= n. For
                    // n=10, side=4 and sideLen=6: indices 0-2 are on edge 0, 3-5 on edge 1, 6-8 on
                    // edge 2 and 9 on edge 3.
                    int side = (int) Math.ceil(n / 4.0) + 1;
                    if (side < 2)
                        side = 2;
                    double sideLen = (side - 1) * spacing;

                    // Since 4 * (side - 1) is at least n, edge never exceeds 3 and the last branch
                    // covers edge 3.
                    int edge = i / (side - 1);
                    int pos = i % (side - 1);

                    if (edge == 0) { // Left-rear edge (Rear-Left to Rear-Right)
                        offsetX = pos * spacing;
                        offsetZ = 0;
                    } else if (edge == 1) { // Right edge (Rear-Right to Front-Right)
                        offsetX = sideLen;
                        offsetZ = pos * spacing;
                    } else if (edge == 2) { // Front edge (Front-Right to Front-Left)
                        offsetX = sideLen - pos * spacing;
                        offsetZ = sideLen;
                    } else { // Left edge (Front-Left to Rear-Left)
                        offsetX = 0;
                        offsetZ = sideLen - pos * spacing;
                    }

                    // Center the square sideways and place it in front of the commander
                    offsetX -= sideLen / 2.0;
                    offsetZ += 2.0 + spacing;
                }
                case FILLED_SQUARE -> {
                    // Fills rows of ceil(sqrt(n)) columns; for n = 10 there are 4 columns and bot
                    // 9 sits at row 2, column 1, giving offsetX -1 and offsetZ 8.
                    int cols = (int) Math.ceil(Math.sqrt(n));
                    int r = i / cols;
                    int c = i % cols;

                    // Use 'right' for columns and move along 'dir' for rows
                    offsetX = (c - (cols - 1) / 2.0) * spacing;
                    offsetZ = (r * spacing) + 2.0 + spacing;
                }
                case TRIANGLE -> {
                    // Bot 0 is the tip; later bots form a hollow V, with bots 1 and 2 at 2 blocks
                    // left and right 6 ahead, bots 3 and 4 at 4 blocks out 8 ahead, and so on.
                    if (i == 0) {
                        offsetX = 0;
                        offsetZ = 2.0 + spacing;
                    } else {
                        // Alternate left and right, one row further out per pair
                        int row = (i + 1) / 2;
                        offsetX = (i % 2 == 1 ? -1 : 1) * row * spacing;
                        offsetZ = (row * spacing) + 2.0 + spacing;
                    }
                }
                case FILLED_TRIANGLE -> {
                    if (n > 40) {
                        // Fallback to Filled Square logic for very large bot counts
                        int fCols = (int) Math.ceil(Math.sqrt(n));
                        int fR = i / fCols;
                        int fC = i % fCols;
                        offsetX = (fC - (fCols - 1) / 2.0) * spacing;
                        offsetZ = (fR * spacing) + 2.0 + spacing;
                    } else {
                        // Triangular indexing
                        int tr = (int) ((Math.sqrt(8 * i + 1) - 1) / 2);
                        int tc = i - (tr * (tr + 1) / 2);
                        offsetX = (tc - tr / 2.0) * spacing;
                        offsetZ = (tr * spacing) + 2.0 + spacing;
                    }
                }
            }

            // Turns the local offsets into world coordinates around the commander's position.
            Vec3 target = center.add(right.scale(offsetX)).add(dir.scale(offsetZ));

            // Grounding logic
            ServerLevel level = bot.level();
            // If the scan finds no ground, the slot keeps the commander's height, truncated to an
            // int.
            int bestY = (int) center.y;

            // Scans from 10 blocks above down to 10 below and stops at the first air block over a
            // non-air one, so the highest surface in that range wins, such as a roof over a cave.
            for (int y = (int) center.y + 10; y >= (int) center.y - 10; y--) {
                BlockPos bp = new BlockPos(Mth.floor(target.x), y, Mth.floor(target.z));
                // If current is air and below is solid, this is perfect ground
                if (level.getBlockState(bp).isAir() && !level.getBlockState(bp.below()).isAir()) {
                    bestY = y;
                    break;
                }
            }

            target = new Vec3(target.x, bestY, target.z);
            formationTargets.put(bot.getUUID(), target);
        }
        // replaceAll only touches bots already present in botStates, and it switches every one of
        // them, including bots missing from this list; those have no slot and idle.
        botStates.replaceAll((k, v) -> State.ASSEMBLE);
    }
}
