// Stand-in for Minecraft's Player: an inventory whose selected slot is the main hand, melee
// attacks with an attack charge, and elytra flight.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private int attackStrengthTicker;

    public Player(Level level, String name) {
        super(level, name, 0.6f, 1.8f);
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public float getEyeHeight() {
        return 1.62f;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getItem(inventory.getSelectedSlot()) : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.getSelectedSlot(), stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    /** Rises from 0 after an attack to 1 once the held weapon's cooldown (20 / speed ticks) has passed. */
    public float getAttackStrengthScale(float partialTick) {
        float delay = 20.0f / getMainHandItem().getItem().getAttackSpeed();
        return Math.max(0.0f, Math.min(1.0f, (attackStrengthTicker + partialTick) / delay));
    }

    /**
     * Deals the held weapon's damage and resets the charge. A crystal that is hit explodes. An axe
     * knocks a raised shield down so the hit lands.
     */
    public void attack(Entity target) {
        attackStrengthTicker = 0;
        if (target instanceof EndCrystal crystal) {
            crystal.explode(this);
        } else if (target instanceof LivingEntity living) {
            if (living.isBlocking() && getMainHandItem().is(Items.DIAMOND_AXE)) {
                living.stopUsingItem();
            }
            living.hurt(this, getMainHandItem().getItem().getAttackDamage());
        }
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    @Override
    public void tick() {
        attackStrengthTicker++;
        super.tick();
    }
}
