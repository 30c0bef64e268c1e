/*
 * Spawns armies with the "army spawn" command at each difficulty and in the custom modes. It
 * checks the class each bot got in ArmyAI.botClasses, the enchanted gear and kit in its slots,
 * where it lands around the commander, and how names are picked. Most tests replace the server
 * field t with a fresh server through spawn or single, so bots() and level() always read the
 * newest one. The name test serves a stored page over a local HTTP server and calls the private
 * name fetch through reflection.
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.sytenix.ai.ArmyAI;
import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfig.BotClass;
import com.sytenix.config.ArmyConfig.Difficulty;
import com.sytenix.config.ArmyConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

class SpawnTest {
    /**
     * This field is not final because the helpers swap in a new server for each spawn.
     */
    private TestServer t = new TestServer();

    private int level(ItemStack stack, ResourceKey<Enchantment> key) {
        // The enchantment is looked up in this server's registry. A stack without an enchantment
        // component reads as level 0 through the EMPTY default.
        Registry<Enchantment> registry = t.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(registry.getOrThrow(key));
    }

    private List<ServerPlayer> bots() {
        // Every player except the commander, in player-list order, which the rotation checks use
        // as spawn order.
        return t.server.getPlayerList().getPlayers().stream().filter(p -> p != t.commander).toList();
    }

    /** On a fresh server, spawns with the difficulty and returns the bots' classes in spawn order. */
    private List<BotClass> spawn(Difficulty difficulty, int count) {
        t = new TestServer();
        // Difficulty is set directly in memory, not by command. One tick passes before the classes
        // are read.
        ArmyConfigManager.getConfig().currentDifficulty = difficulty;
        t.run("army spawn " + count);
        t.tick(1);
        return bots().stream().map(b -> ArmyAI.botClasses.get(b.getUUID())).toList();
    }

    private long count(List<BotClass> classes, BotClass botClass) {
        return classes.stream().filter(c -> c == botClass).count();
    }

    @Test
    void spawnOnMediumJoinsAtLeastFiveBotsInClassRotationWithTheirGear() {
        List<String> lines = t.run("army spawn 3");
        // Three bots were asked for, but MEDIUM raises the count to 5 with a warning, and the last
        // line reports the final count.
        assertTrue(lines.contains("Medium difficulty requires at least 5 bots! Forcing size to 5."));
        assertEquals("Spawned 5 Bots. Difficulty: MEDIUM", lines.get(lines.size() - 1));
        assertEquals(5, bots().size());
        t.tick(1);
        // Classes rotate CLASSIC, SWORD, AXE and start over with the fourth bot.
        assertEquals(List.of(BotClass.CLASSIC, BotClass.SWORD, BotClass.AXE, BotClass.CLASSIC, BotClass.SWORD),
                bots().stream().map(b -> ArmyAI.botClasses.get(b.getUUID())).toList());
        for (ServerPlayer bot : bots()) {
            ItemStack chest = bot.getItemBySlot(EquipmentSlot.CHEST);
            // Only the first bot gets a netherite chestplate, and a netherite helmet. Every bot
            // has Protection 4 on the chest, Unbreaking 3 on the boots, Sharpness 5 in slot 0, a
            // full 64 stack in slot 1 and the IDLE state.
            assertEquals(bot == bots().get(0) ? Items.NETHERITE_CHESTPLATE : Items.DIAMOND_CHESTPLATE, chest.getItem());
            assertEquals(4, level(chest, Enchantments.PROTECTION));
            assertEquals(3, level(bot.getItemBySlot(EquipmentSlot.FEET), Enchantments.UNBREAKING));
            assertEquals(5, level(bot.getInventory().getItem(0), Enchantments.SHARPNESS));
            assertEquals(64, bot.getInventory().getItem(1).getCount());
            assertEquals(ArmyAI.State.IDLE, ArmyAI.botStates.get(bot.getUUID()));
        }
        assertTrue(bots().get(0).getItemBySlot(EquipmentSlot.HEAD).is(Items.NETHERITE_HELMET));
    }

    @Test
    void aCountOutsideOneToAHundredIsRefused() {
        // The command's integer argument enforces the range 1 to 100 with its standard message,
        // and no bot spawns.
        assertEquals(List.of("[failure] Integer must not be less than 1, found 0"), t.run("army spawn 0"));
        assertEquals(List.of("[failure] Integer must not be more than 100, found 101"), t.run("army spawn 101"));
        assertTrue(bots().isEmpty());
    }

    @Test
    void aPlayerWhoIsNoOperatorCannotUseArmy() {
        // A player joined without operator rights is told the command is unknown. Log lines from
        // index from onward belong to this command only.
        ServerPlayer guest = new ServerPlayer(t.server, t.server.overworld(), "Guest");
        t.server.getPlayerList().placeNewPlayer(guest);
        int from = t.log.size();
        t.server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "army spawn 1");
        assertEquals(List.of("[failure] Unknown or incomplete command: army spawn 1"), t.log.subList(from, t.log.size()));
        assertEquals(List.of(guest), bots());
    }

    @Test
    void eachDifficultyAssignsItsClassesAndGear() {
        // NOOB gives all CLASSIC bots with no Protection.
        assertEquals(List.of(BotClass.CLASSIC, BotClass.CLASSIC, BotClass.CLASSIC), spawn(Difficulty.NOOB, 3));
        assertEquals(0, level(bots().get(0).getItemBySlot(EquipmentSlot.CHEST), Enchantments.PROTECTION));

        // EASY alternates CLASSIC and SWORD. Each bot's helmet has Protection 2 or 3, and its
        // boots have the same level.
        assertEquals(List.of(BotClass.CLASSIC, BotClass.SWORD, BotClass.CLASSIC, BotClass.SWORD), spawn(Difficulty.EASY, 4));
        for (ServerPlayer bot : bots()) {
            int prot = level(bot.getItemBySlot(EquipmentSlot.HEAD), Enchantments.PROTECTION);
            assertTrue(prot == 2 || prot == 3);
            assertEquals(prot, level(bot.getItemBySlot(EquipmentSlot.FEET), Enchantments.PROTECTION));
        }

        List<BotClass> hard = spawn(Difficulty.HARD, 20);
        assertEquals(20, hard.size());
        // With 20 bots, HARD gives 2 ground mace, 2 minecart and 16 sword or axe bots, which adds
        // up to all 20 and leaves no CLASSIC. It also gives 1 to 3 netherite chestplates.
        assertEquals(2, count(hard, BotClass.GROUND_MACE));
        assertEquals(2, count(hard, BotClass.MINECART));
        assertEquals(16, count(hard, BotClass.SWORD) + count(hard, BotClass.AXE));
        long netherite = bots().stream().filter(b -> b.getItemBySlot(EquipmentSlot.CHEST).is(Items.NETHERITE_CHESTPLATE)).count();
        assertTrue(netherite >= 1 && netherite <= 3, "netherite bots: " + netherite);

        List<BotClass> anubis = spawn(Difficulty.ANUBIS, 3);
        // ANUBIS also raises 3 bots to 5, with exactly one of each special class. Every bot wears
        // netherite leggings and holds a netherite sword.
        assertTrue(t.log.contains("Anubis difficulty requires at least 5 bots! Forcing size to 5."));
        assertEquals(5, anubis.size());
        for (BotClass special : List.of(BotClass.GROUND_MACE, BotClass.MINECART, BotClass.ELYTRA_MACE)) {
            assertEquals(1, count(anubis, special));
        }
        for (ServerPlayer bot : bots()) {
            assertTrue(bot.getItemBySlot(EquipmentSlot.LEGS).is(Items.NETHERITE_LEGGINGS));
            assertTrue(bot.getInventory().getItem(0).is(Items.NETHERITE_SWORD));
        }
    }

    /** CUSTOM single-class mode: one bot of the class with the custom gear. */
    private ServerPlayer single(BotClass botClass) {
        t = new TestServer();
        ArmyConfig config = ArmyConfigManager.getConfig();
        // CUSTOM with single-class mode on turns a one-bot spawn into exactly that class, which is
        // then checked.
        config.currentDifficulty = Difficulty.CUSTOM;
        config.classSettings.enableSingleClassMode = true;
        config.classSettings.singleClassType = botClass;
        t.run("army spawn 1");
        t.tick(1);
        assertEquals(botClass, ArmyAI.botClasses.get(bots().get(0).getUUID()));
        return bots().get(0);
    }

    @Test
    void eachClassGetsItsKit() {
        ServerPlayer crystal = single(BotClass.CRYSTAL);
        // The custom-classes reminder is the second logged line.
        assertTrue(t.log.get(1).startsWith("[Reminder] Using Custom Classes!"));
        // The crystal kit has crystals in slot 7 and a slot 0 weapon with Knockback 1 and
        // Sharpness 5.
        assertTrue(crystal.getInventory().getItem(7).is(Items.END_CRYSTAL));
        assertEquals(1, level(crystal.getInventory().getItem(0), Enchantments.KNOCKBACK));
        assertEquals(5, level(crystal.getInventory().getItem(0), Enchantments.SHARPNESS));

        ServerPlayer sword = single(BotClass.SWORD);
        // The sword kit has strong swiftness in slot 6, strong strength in slot 7 and a totem in
        // the off hand.
        assertEquals(Potions.STRONG_SWIFTNESS, sword.getInventory().getItem(6).get(DataComponents.POTION_CONTENTS).potion());
        assertEquals(Potions.STRONG_STRENGTH, sword.getInventory().getItem(7).get(DataComponents.POTION_CONTENTS).potion());
        assertTrue(sword.getOffhandItem().is(Items.TOTEM_OF_UNDYING));

        ServerPlayer elytra = single(BotClass.ELYTRA_MACE);
        // The elytra waits in slot 9 while the chestplate is worn. Rockets are in slot 6 and the
        // mace is in slot 4.
        assertTrue(elytra.getInventory().getItem(9).is(Items.ELYTRA));
        assertTrue(elytra.getInventory().getItem(6).is(Items.FIREWORK_ROCKET));
        assertTrue(elytra.getInventory().getItem(4).is(Items.MACE));
        assertTrue(elytra.getItemBySlot(EquipmentSlot.CHEST).is(Items.DIAMOND_CHESTPLATE));

        ServerPlayer minecart = single(BotClass.MINECART);
        // The minecart kit has a Power 5 item in slot 6, TNT carts in 7, rails in 8 and
        // cobblestone in 3.
        assertEquals(5, level(minecart.getInventory().getItem(6), Enchantments.POWER));
        assertTrue(minecart.getInventory().getItem(7).is(Items.TNT_MINECART));
        assertTrue(minecart.getInventory().getItem(8).is(Items.RAIL));
        assertTrue(minecart.getInventory().getItem(3).is(Items.COBBLESTONE));

        ServerPlayer axe = single(BotClass.AXE);
        assertTrue(axe.getOffhandItem().is(Items.SHIELD));
        assertTrue(axe.getInventory().getItem(4).is(Items.DIAMOND_AXE));
    }

    @Test
    void customCountsForceCrystalOrAMinimumAndCustomGearIsUsed() {
        ArmyConfig config = ArmyConfigManager.getConfig();
        config.currentDifficulty = Difficulty.CUSTOM;
        config.classSettings.enableCustomClasses = true;
        config.classSettings.crystalCount = 1;
        config.classSettings.swordCount = 2;
        // One crystal bot cannot be mixed with two sword bots, so all 3 are queued as CRYSTAL. The
        // pending map is read right after the command, without a tick.
        assertTrue(t.run("army spawn 3").contains("Crystal bots cannot be mixed. Forcing all to Crystal!"));
        assertEquals(3, ArmyAI.pendingBotClasses.values().stream().filter(c -> c == BotClass.CRYSTAL).count());

        t = new TestServer();
        config = ArmyConfigManager.getConfig();
        config.currentDifficulty = Difficulty.CUSTOM;
        config.classSettings.enableCustomClasses = true;
        config.classSettings.groundMaceCount = 1;
        config.customSettings.helmetMaterial = "iron";
        config.customSettings.swordMaterial = "stone";
        config.customSettings.prot4 = false;
        config.customSettings.sharp5 = false;
        // A single ground mace bot lifts a spawn of 2 to 5. The four other bots come from CLASSIC,
        // SWORD and AXE.
        assertTrue(t.run("army spawn 2").contains("Forced army size to 5 to accommodate advanced classes."));
        t.tick(1);
        List<BotClass> classes = bots().stream().map(b -> ArmyAI.botClasses.get(b.getUUID())).toList();
        assertEquals(5, classes.size());
        assertEquals(1, count(classes, BotClass.GROUND_MACE));
        assertEquals(4, count(classes, BotClass.CLASSIC) + count(classes, BotClass.SWORD) + count(classes, BotClass.AXE));
        ServerPlayer bot = bots().get(0);
        // The custom gear applies: an iron helmet without Protection and a stone sword without
        // Sharpness.
        assertTrue(bot.getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET));
        assertEquals(0, level(bot.getItemBySlot(EquipmentSlot.HEAD), Enchantments.PROTECTION));
        assertTrue(bot.getInventory().getItem(0).is(Items.STONE_SWORD));
        assertEquals(0, level(bot.getInventory().getItem(0), Enchantments.SHARPNESS));
    }

    @Test
    void aLargeArmySpreadsAroundTheCommanderOnTheGround() {
        spawn(Difficulty.NOOB, 25);
        assertEquals(25, bots().size());
        for (ServerPlayer bot : bots()) {
            // Each of the 25 NOOB bots must stand between 2 and 25/3 ≈ 8.33 blocks (plus 0.01)
            // from the commander at x, z = 0.5, on the ground at y 64.
            double distance = Math.hypot(bot.getX() - 0.5, bot.getZ() - 0.5);
            assertTrue(distance >= 2.0 && distance <= 25 / 3.0 + 0.01, "distance " + distance);
            assertEquals(64.0, bot.getY());
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    void namesComeFromThePageAndAClashGetsASuffix() throws Exception {
        byte[] page = Files.readAllBytes(Path.of("stubs/names/top-players.html"));
        // The stored page is served by the JDK's built-in HTTP server on the loopback interface.
        HttpServer pageServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        pageServer.createContext("/top-players.html", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pageServer.start();
        Field field = ArmyCommands.class.getDeclaredField("FETCHED_NAMES");
        field.setAccessible(true);
        // The list is shared state, so clearing it in the finally block keeps it from leaking into
        // other tests.
        List<String> fetched = (List<String>) field.get(null);
        try {
            Method fetch = ArmyCommands.class.getDeclaredMethod("fetchRealNames");
            fetch.setAccessible(true);
            fetch.invoke(null);
            // After the private fetch is invoked, this loop polls every 50 ms, at most 100 times
            // or 5 seconds, until the list has entries.
            for (int i = 0; i < 100 && fetched.isEmpty(); i++) {
                Thread.sleep(50);
            }
            spawn(Difficulty.NOOB, 2);
            Set<String> pageNames = Set.of("LocalHero", "Brick_Layer", "NightOwl77", "QuietCreek", "SandyPaws", "TinCanKnight");
            for (ServerPlayer bot : bots()) {
                assertTrue(pageNames.contains(bot.getName().getString()), bot.getName().getString());
            }

            t = new TestServer();
            // The only candidate name is already taken by a joined player, so the new bot has to
            // get a suffixed variant.
            fetched.clear();
            fetched.add("LongNameAbcdefgh");
            t.run("player LongNameAbcdefgh spawn at 5 64 5");
            ArmyConfigManager.getConfig().currentDifficulty = Difficulty.NOOB;
            t.run("army spawn 1");
            // Index 1, because the earlier joined player is at index 0 in bots().
            String name = bots().get(1).getName().getString();
            // The base is 13 or 14 characters, then an underscore and one or two digits, 16 at
            // most. For example, LongNameAbcdef_7 and LongNameAbcde_42 are both 16.
            assertTrue(name.matches("LongNameAbcdef?_\\d{1,2}") && name.length() <= 16, name);
        } finally {
            // Runs even when an assertion fails: it empties the shared list and stops the page
            // server.
            fetched.clear();
            pageServer.stop(0);
        }
    }
}
