// Stand-in for Minecraft's MinecartTNT: the minecart with TNT that a rail takes.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class MinecartTNT extends Entity {
    public MinecartTNT(Level level) {
        super(level, "Minecart with TNT", 0.98f, 0.7f);
    }
}
