// Stand-in for Minecraft's PotionContents: the potion held by a potion item stack.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public record PotionContents(Holder<Potion> potion) {
    @Override
    public String toString() {
        return potion.value().name();
    }
}
