/*
 * Drives single bots of each class against the commander player and checks, tick by tick, what the
 * army AI does: hits, potions, shields, wind charges, elytra flights, crystals, TNT carts, pearls
 * and retreats. Each test spawns its bots through attacker, which also gives the attack order. It
 * then polls game state with within, or reads slot counts to see which item was spent. Kit slots
 * have fixed roles per class, so a count of 63 in a slot means exactly one item of a 64 stack was
 * used.
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenix.ai.ArmyAI;
import com.sytenix.config.ArmyConfig.BotClass;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

class CombatTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own server and no
     * world edits or bots carry over.
     */
    private final TestServer t = new TestServer();

    /** Ticks until the condition holds, at most the given number of ticks. */
    private boolean within(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            // The tick comes before the check, so the starting state is never tested; within(1, c)
            // asks whether c holds after exactly one tick.
            t.tick(1);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // Reached only when every tick ran without the condition holding, so a miss in within(20,
        // …) costs the full 20 ticks.
        return false;
    }

    private ServerPlayer attacker(BotClass botClass, double x, double z) {
        ServerPlayer bot = t.bot(botClass, x, z);
        // The order is given after the spawn, so it reaches every bot present at that moment,
        // including bots spawned earlier in the same test.
        t.run("army attack Commander");
        return bot;
    }

    private long blocksNearCommander(net.minecraft.world.level.block.Block block) {
        long n = 0;
        // The scan covers 7 × 5 × 7 = 245 block positions: three blocks out on each side and two
        // up and down from the commander's block.
        BlockPos at = t.commander.blockPosition();
        for (int x = -3; x <= 3; x++)
            for (int y = -2; y <= 2; y++)
                for (int z = -3; z <= 3; z++)
                    if (t.server.overworld().getBlockState(at.offset(x, y, z)).is(block)) n++;
        return n;
    }

    @Test
    void classicBotClosesInAndHits() {
        attacker(BotClass.CLASSIC, 8.5, 0.5);
        // Starting 8 blocks away, the bot has to walk in before its first hit can bring the
        // commander below full health of 20.
        assertTrue(within(60, () -> t.commander.getHealth() < 20));
    }

    @Test
    void swordBotThrowsStrengthAtItsFeetThenHits() {
        ServerPlayer bot = attacker(BotClass.SWORD, 2.5, 0.5);
        // The strength effect shows that the potion landed on the bot itself, and slot 7 at 63
        // shows that only one potion was spent.
        assertTrue(within(30, () -> bot.hasEffect(MobEffects.STRENGTH)));
        assertEquals(63, bot.getInventory().getItem(7).getCount());
        assertTrue(within(40, () -> t.commander.getHealth() < 20));
    }

    @Test
    void axeBotRaisesItsShieldWhileRechargingAndLowersItToEat() {
        ServerPlayer bot = attacker(BotClass.AXE, 2.5, 0.5);
        // After the first hit the shield must come up within 12 ticks, while the attack recharges.
        assertTrue(within(20, () -> t.commander.getHealth() < 20));
        assertTrue(within(12, bot::isBlocking));
        // Health 5 and a spot 6 blocks away put the bot into its low-health retreat. Two ticks
        // later the shield is down and it is using the slot 1 item from its main hand.
        bot.setHealth(5);
        bot.setPos(6.5, 64, 0.5);
        t.tick(2);
        assertFalse(bot.isBlocking());
        assertTrue(bot.isUsingItem() && bot.getMainHandItem().is(bot.getInventory().getItem(1).getItem()));
    }

    @Test
    void groundMaceBotLaunchesOnAWindChargeAndStrikesWhileFalling() {
        ServerPlayer bot = attacker(BotClass.GROUND_MACE, 2.5, 0.5);
        // Rising above 66, two blocks over the ground at 64, shows the launch. Slot 2 at 63 shows
        // that one wind charge was used.
        assertTrue(within(40, () -> bot.getY() > 66));
        assertEquals(63, bot.getInventory().getItem(2).getCount());
        // Healing here makes sure the hit that is counted is the one landed during the fall. It
        // must come with more than 1.5 blocks of fall distance and slot 4 selected.
        t.commander.setHealth(20);
        assertTrue(within(40, () -> t.commander.getHealth() < 20));
        assertTrue(bot.fallDistance > 1.5);
        assertEquals(4, bot.getInventory().getSelectedSlot());
    }

    @Test
    void elytraBotSwapsInTheElytraFliesAndDives() {
        ServerPlayer bot = attacker(BotClass.ELYTRA_MACE, 4.5, 0.5);
        assertTrue(within(20, bot::isFallFlying));
        // While the elytra is worn, the chestplate waits in slot 9. It must be back on the chest
        // once the dive has hit.
        assertTrue(bot.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA));
        assertTrue(bot.getInventory().getItem(9).is(Items.DIAMOND_CHESTPLATE));
        assertTrue(within(20, () -> bot.getY() > 72));
        // A rocket count below 64 in slot 6 shows that a boost was used for the climb above 72.
        assertTrue(bot.getInventory().getItem(6).getCount() < 64);
        assertTrue(within(60, () -> t.commander.getHealth() < 20));
        assertTrue(bot.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));
    }

    @Test
    void elytraBotUnderARoofFightsOnTheGroundAfterAFailedTakeOff() {
        // A cobblestone roof at y 66 over the bot's area leaves only two blocks of headroom above
        // the ground at 64.
        for (int x = -3; x <= 8; x++)
            for (int z = -3; z <= 3; z++)
                t.server.overworld().setBlockAndUpdate(new BlockPos(x, 66, z), Blocks.COBBLESTONE.defaultBlockState());
        ServerPlayer bot = attacker(BotClass.ELYTRA_MACE, 4.5, 0.5);
        // The bot still tries once: the elytra goes on, then the chestplate comes back. For the
        // next 55 ticks the elytra must stay off, so the bot fights on the ground.
        assertTrue(within(20, () -> bot.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)));
        assertTrue(within(20, () -> bot.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE)));
        assertFalse(within(55, () -> bot.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)));
    }

    @Test
    void crystalBotPlacesObsidianAndACrystalThenHitsTheCrystal() {
        ServerPlayer bot = attacker(BotClass.CRYSTAL, 2.5, 0.5);
        AABB around = t.commander.getBoundingBox().inflate(4);
        // This waits until a crystal stands within 4 blocks of the commander. Then exactly one
        // obsidian block must be in the scanned box, and one crystal must be gone from slot 7.
        assertTrue(within(30, () -> !t.server.overworld().getEntitiesOfClass(EndCrystal.class, around).isEmpty()));
        assertEquals(1, blocksNearCommander(Blocks.OBSIDIAN));
        assertEquals(63, bot.getInventory().getItem(7).getCount());
        float before = t.commander.getHealth();
        // One tick later the crystal must be gone and the commander hurt, so the hit follows the
        // placement on the very next tick.
        t.tick(1);
        assertTrue(t.server.overworld().getEntitiesOfClass(EndCrystal.class, around).isEmpty());
        assertTrue(t.commander.getHealth() < before);
    }

    @Test
    void minecartBotLaysARailAndATntCartThenDrawsTheBow() {
        ServerPlayer bot = attacker(BotClass.MINECART, 4.5, 0.5);
        // Drawing the bow ends the sequence. By then a rail lies near the commander, exactly one
        // TNT cart is within 6 blocks, and one cart is gone from slot 7.
        assertTrue(within(30, () -> bot.isUsingItem() && bot.getMainHandItem().is(Items.BOW)));
        assertTrue(blocksNearCommander(Blocks.RAIL) > 0);
        // The cart is matched by its English display name, not by entity class.
        assertEquals(1, t.server.overworld().getEntitiesOfClass(Entity.class, bot.getBoundingBox().inflate(6),
                e -> e.getName().getString().equals("Minecart with TNT")).size());
        assertEquals(63, bot.getInventory().getItem(7).getCount());
    }

    @Test
    void aStuckBotThrowsAPearl() {
        ServerPlayer bot = attacker(BotClass.SWORD, 10.5, 0.5);
        // The bot at x 10.5 gets two-high walls on all four sides, and a roof block over its head
        // at y 66, which leaves it no way to walk out.
        for (int[] d : new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } })
            for (int y = 64; y <= 65; y++)
                t.server.overworld().setBlockAndUpdate(new BlockPos(10 + d[0], y, d[1]), Blocks.COBBLESTONE.defaultBlockState());
        t.server.overworld().setBlockAndUpdate(new BlockPos(10, 66, 0), Blocks.COBBLESTONE.defaultBlockState());
        // One pearl thrown from slot 5 leaves 15, and right after the throw the bot's stuck timer
        // is back at 0.
        assertTrue(within(100, () -> bot.getInventory().getItem(5).getCount() == 15));
        assertEquals(0, ArmyAI.stuckSeconds.get(bot.getUUID()));
        // Another 50 ticks, 2.5 seconds at 20 ticks per second, must pass without a second throw.
        t.tick(50);
        assertEquals(15, bot.getInventory().getItem(5).getCount(), "the pearl waits for two fresh stuck samples");
    }

    @Test
    void aBotUnderAHigherTargetClutchesWithAWindCharge() {
        // The pillar from 64 to 67 stands the commander on top at 68, four blocks above the bot's
        // ground. The 40 ticks pass before any bot exists.
        for (int y = 64; y <= 67; y++)
            t.server.overworld().setBlockAndUpdate(new BlockPos(0, y, 0), Blocks.COBBLESTONE.defaultBlockState());
        t.commander.setPos(0.5, 68, 0.5);
        t.tick(40);
        ServerPlayer bot = attacker(BotClass.CLASSIC, 2.0, 0.5);
        assertTrue(within(30, () -> bot.getInventory().getItem(2).getCount() == 63));
        // A pitch of 90 degrees is straight down, so the wind charge goes at the bot's feet. The
        // bot must then rise above 66 within 10 ticks.
        assertEquals(90.0f, bot.getXRot());
        assertTrue(within(10, () -> bot.getY() > 66));
    }

    @Test
    void everyClassRetreatsAndEatsAtLowHealth() {
        // Every class runs on the same server. Each bot is killed at the end of its round, so it
        // no longer fights or pushes during later rounds.
        for (BotClass botClass : BotClass.values()) {
            ServerPlayer bot = attacker(botClass, 6.5, 0.5);
            bot.setHealth(5);
            // Two ticks are enough to select the slot 1 item and start eating.
            t.tick(2);
            assertEquals(1, bot.getInventory().getSelectedSlot(), botClass.name());
            assertTrue(bot.isUsingItem(), botClass.name());
            // The commander stands at x 0.5, so moving away from 6.5 means a larger x.
            assertTrue(bot.getX() > 6.5, botClass + " moves away from the target");
            // After 32 more ticks one item from slot 1 has been eaten, leaving 63, and health has
            // risen above 5.
            t.tick(32);
            assertEquals(63, bot.getInventory().getItem(1).getCount(), botClass.name());
            assertTrue(bot.getHealth() > 5, botClass.name());
            t.run("player " + bot.getName().getString() + " kill");
        }
    }

    /** Ticks between the bot's hits on the commander, who is healed after each. */
    private int hitInterval(ServerPlayer bot) {
        int[] ticks = new int[2];
        for (int hit = 0; hit < 2; hit++) {
            t.commander.setHealth(20);
            int n = 0;
            // The cap of 40 ticks ends the wait when no hit comes, and the sample then reads 40.
            while (t.commander.getHealth() == 20 && n < 40) {
                t.tick(1);
                n++;
            }
            ticks[hit] = n;
        }
        // The first sample is dropped because its length depends on how far the bot had recharged
        // before the call. Only the second sample measures a full cycle from one hit to the next.
        return ticks[1];
    }

    @Test
    void lowHealthBotsSwingAtEightTenthsOfTheChargeOthersAtFull() {
        ServerPlayer bot = attacker(BotClass.CLASSIC, 2.0, 0.5);
        // At full health the gap between hits is 13 ticks; at health 5 it shrinks to 10.
        assertEquals(13, hitInterval(bot));
        bot.setHealth(5);
        assertEquals(10, hitInterval(bot));
    }

    @Test
    void axeBotSwitchesToTheAxeAgainstARaisedShieldAndKnocksItDown() {
        t.commander.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // The commander raises its shield before the bot spawns, so the bot meets a block from the
        // start.
        t.commander.startUsingItem(InteractionHand.OFF_HAND);
        ServerPlayer bot = attacker(BotClass.AXE, 2.5, 0.5);
        t.tick(1);
        // One tick after the attack order, the bot has selected slot 4.
        assertEquals(4, bot.getInventory().getSelectedSlot());
        assertTrue(within(20, () -> t.commander.getHealth() < 20));
        // The hit must knock the shield down and leave the commander at 11 health.
        assertFalse(t.commander.isBlocking());
        assertEquals(11, t.commander.getHealth());
    }

    @Test
    void crystalComboAbortsWhenTheTargetLeavesOrTimeRunsOut() {
        ServerPlayer far = attacker(BotClass.CRYSTAL, 2.5, 0.5);
        // Selecting slot 8 marks the start of the crystal combo.
        assertTrue(within(20, () -> far.getInventory().getSelectedSlot() == 8));
        // Moving the commander to x 12.5, 10 blocks from the bot, must send the bot back to slot 0
        // within one tick.
        t.commander.setPos(12.5, 64, 0.5);
        t.tick(1);
        assertEquals(0, far.getInventory().getSelectedSlot());
        t.run("player " + far.getName().getString() + " kill");
        // The first bot is killed, and the commander moves 20 blocks along z and is healed, so the
        // second round runs apart from the first.
        t.commander.setPos(0.5, 64, 20.5);
        t.commander.setHealth(20);

        ServerPlayer slow = attacker(BotClass.CRYSTAL, 2.5, 20.5);
        // Arrows replace whatever slot 8 held. The bot still selects slot 8 but cannot place a
        // block, so the combo must time out to slot 0 within 20 ticks with no obsidian placed.
        slow.getInventory().setItem(8, new ItemStack(Items.ARROW, 64));
        assertTrue(within(20, () -> slow.getInventory().getSelectedSlot() == 8));
        assertTrue(within(20, () -> slow.getInventory().getSelectedSlot() == 0));
        assertEquals(0, blocksNearCommander(Blocks.OBSIDIAN));
    }

    @Test
    void minecartAttackAbortsWhenTheTargetGoesOutOfRange() {
        ServerPlayer bot = attacker(BotClass.MINECART, 4.5, 0.5);
        // Either slot 8 or slot 3 being selected shows the cart sequence is under way.
        assertTrue(within(30, () -> bot.getInventory().getSelectedSlot() == 8 || bot.getInventory().getSelectedSlot() == 3));
        // The commander moves to x −14.5, 19 blocks from the bot. One tick later the bot is back
        // on slot 0 and still has all 64 carts in slot 7.
        t.commander.setPos(-14.5, 64, 0.5);
        t.tick(1);
        assertEquals(0, bot.getInventory().getSelectedSlot());
        assertEquals(64, bot.getInventory().getItem(7).getCount());
    }
}
