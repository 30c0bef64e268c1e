// Stand-in for Minecraft's EndCrystal: placed on obsidian; when hit it explodes, hurting living
// entities within 6 blocks by up to 12, less with distance.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EndCrystal extends Entity {
    public EndCrystal(Level level, double x, double y, double z) {
        super(level, "End Crystal", 2.0f, 2.0f);
        setPos(x, y, z);
    }

    public void explode(Entity attacker) {
        if (isRemoved()) {
            return;
        }
        discard();
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(6.0))) {
            double distance = living.position().distanceTo(position());
            if (distance < 6.0) {
                living.hurt(attacker, (float) (12.0 * (1.0 - distance / 12.0)));
            }
        }
    }
}
