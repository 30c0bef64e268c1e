// Stand-in for Minecraft's Potions: the potions the bots carry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    public static final Holder<Potion> STRONG_SWIFTNESS = Holder.direct(new Potion("strong_swiftness", MobEffects.SPEED, 1800, 1));
    public static final Holder<Potion> STRONG_STRENGTH = Holder.direct(new Potion("strong_strength", MobEffects.STRENGTH, 1800, 1));
}
