// Stand-in for Minecraft's Blocks: the few blocks the flat world and the bots use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block("air", false, true);
    public static final Block WATER = new Block("water", false, true);
    public static final Block GRASS_BLOCK = new Block("grass_block", true, false);
    public static final Block DIRT = new Block("dirt", true, false);
    public static final Block OBSIDIAN = new Block("obsidian", true, false);
    public static final Block COBBLESTONE = new Block("cobblestone", true, false);
    public static final Block RAIL = new Block("rail", false, false);
    public static final Block COBWEB = new Block("cobweb", false, false);
}
