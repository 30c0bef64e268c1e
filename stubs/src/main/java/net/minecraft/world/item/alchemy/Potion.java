// Stand-in for Minecraft's Potion: one effect with its duration in ticks and amplifier.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public record Potion(String name, Holder<MobEffect> effect, int duration, int amplifier) {
}
