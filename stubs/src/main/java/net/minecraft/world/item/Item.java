// Stand-in for Minecraft's Item: an item type with its melee damage and speed, the block it
// places, and how long it is used for (food, shield, bow).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class Item {
    private final String name;
    private final float attackDamage;
    private final float attackSpeed;
    private final Block block;
    private final int useDuration;

    public Item(String name, float attackDamage, float attackSpeed, Block block, int useDuration) {
        this.name = name;
        this.attackDamage = attackDamage;
        this.attackSpeed = attackSpeed;
        this.block = block;
        this.useDuration = useDuration;
    }

    public float getAttackDamage() { return attackDamage; }
    public float getAttackSpeed() { return attackSpeed; }
    public Block getBlock() { return block; }
    public int getUseDuration() { return useDuration; }

    @Override
    public String toString() {
        return name;
    }
}
