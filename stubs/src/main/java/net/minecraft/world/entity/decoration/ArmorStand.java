// Stand-in for Minecraft's ArmorStand: a living entity that only wears equipment.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms;
    private boolean noBasePlate;

    public ArmorStand(Level level, double x, double y, double z) {
        super(level, "Armor Stand", 0.5f, 1.975f);
        setPos(x, y, z);
    }

    /**
     * Only stored here; Minecraft shows the arms to clients.
     */
    public void setShowArms(boolean showArms) { this.showArms = showArms; }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
}
