// Stand-in for Minecraft's Enchantment: a registered enchantment, known by its name.
package net.minecraft.world.item.enchantment;

public record Enchantment(String name) {
}
