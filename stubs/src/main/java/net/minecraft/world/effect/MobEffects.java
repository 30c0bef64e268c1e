// Stand-in for Minecraft's MobEffects: the effects the bots' potions give.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> SPEED = Holder.direct(new MobEffect("speed"));
    public static final Holder<MobEffect> STRENGTH = Holder.direct(new MobEffect("strength"));
}
