// Stand-in for Minecraft's Items: the items the bots are given.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Each item is a plain Item holding only its damage, attack speed, placed block and use time. The
 * armor pieces and the elytra are built like any plain item, with no armor value or equipment
 * slot, unlike Minecraft, where each armor piece adds armor points when worn.
 */
public class Items {
    public static final Item AIR = item("air");
    public static final Item WOODEN_SWORD = weapon("wooden_sword", 4, 1.6f);
    public static final Item STONE_SWORD = weapon("stone_sword", 5, 1.6f);
    public static final Item GOLDEN_SWORD = weapon("golden_sword", 4, 1.6f);
    public static final Item IRON_SWORD = weapon("iron_sword", 6, 1.6f);
    public static final Item DIAMOND_SWORD = weapon("diamond_sword", 7, 1.6f);
    public static final Item NETHERITE_SWORD = weapon("netherite_sword", 8, 1.6f);
    public static final Item DIAMOND_AXE = weapon("diamond_axe", 9, 1.0f);
    public static final Item DIAMOND_PICKAXE = weapon("diamond_pickaxe", 5, 1.2f);
    public static final Item MACE = weapon("mace", 6, 0.6f);
    public static final Item LEATHER_HELMET = item("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = item("leather_leggings");
    public static final Item LEATHER_BOOTS = item("leather_boots");
    public static final Item CHAINMAIL_HELMET = item("chainmail_helmet");
    public static final Item CHAINMAIL_CHESTPLATE = item("chainmail_chestplate");
    public static final Item CHAINMAIL_LEGGINGS = item("chainmail_leggings");
    public static final Item CHAINMAIL_BOOTS = item("chainmail_boots");
    public static final Item IRON_HELMET = item("iron_helmet");
    public static final Item IRON_CHESTPLATE = item("iron_chestplate");
    public static final Item IRON_LEGGINGS = item("iron_leggings");
    public static final Item IRON_BOOTS = item("iron_boots");
    public static final Item GOLDEN_HELMET = item("golden_helmet");
    public static final Item GOLDEN_CHESTPLATE = item("golden_chestplate");
    public static final Item GOLDEN_LEGGINGS = item("golden_leggings");
    public static final Item GOLDEN_BOOTS = item("golden_boots");
    public static final Item DIAMOND_HELMET = item("diamond_helmet");
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate");
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings");
    public static final Item DIAMOND_BOOTS = item("diamond_boots");
    public static final Item NETHERITE_HELMET = item("netherite_helmet");
    public static final Item NETHERITE_CHESTPLATE = item("netherite_chestplate");
    public static final Item NETHERITE_LEGGINGS = item("netherite_leggings");
    public static final Item NETHERITE_BOOTS = item("netherite_boots");
    public static final Item ELYTRA = item("elytra");
    public static final Item SHIELD = new Item("shield", 1, 4, null, 72000);
    public static final Item BOW = new Item("bow", 1, 4, null, 72000);
    public static final Item ARROW = item("arrow");
    public static final Item GOLDEN_APPLE = new Item("golden_apple", 1, 4, null, 32);
    public static final Item WIND_CHARGE = item("wind_charge");
    public static final Item ENDER_PEARL = item("ender_pearl");
    public static final Item SPLASH_POTION = item("splash_potion");
    public static final Item FIREWORK_ROCKET = item("firework_rocket");
    public static final Item TOTEM_OF_UNDYING = item("totem_of_undying");
    public static final Item WATER_BUCKET = item("water_bucket");
    public static final Item END_CRYSTAL = item("end_crystal");
    public static final Item TNT_MINECART = item("tnt_minecart");
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item RAIL = block("rail", Blocks.RAIL);
    public static final Item COBWEB = block("cobweb", Blocks.COBWEB);

    private static Item item(String name) {
        return new Item(name, 1, 4, null, 0);
    }

    private static Item weapon(String name, float damage, float speed) {
        return new Item(name, damage, speed, null, 0);
    }

    private static Item block(String name, Block block) {
        return new Item(name, 1, 4, block, 0);
    }
}
