// Stand-in for Minecraft's LivingEntity: health, equipment, item use, effects and plain physics
// (gravity, ground, gliding).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, Integer> effects = new HashMap<>();
    private float health = 20.0f;
    private InteractionHand usedHand;
    private int useItemRemaining;
    private boolean fallFlying;
    private double pendingLaunch;
    public float yHeadRot;
    public float yBodyRot;
    public boolean swinging;
    public int swingTime;

    public LivingEntity(Level level, String name, float width, float height) {
        super(level, name, width, height);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }
    /**
     * A fixed 20 here; Minecraft reads the max health attribute.
     */
    public float getMaxHealth() { return 20.0f; }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
    }

    /** An upward push, such as a wind charge bursting underfoot, felt on the next tick. */
    public void launch(double up) {
        pendingLaunch = up;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && stack.getItem().getUseDuration() > 0) {
            usedHand = hand;
            useItemRemaining = stack.getItem().getUseDuration();
        }
    }

    public boolean isUsingItem() { return usedHand != null; }
    public void stopUsingItem() { usedHand = null; }

    /** Lets go of the item in use; a drawn bow's arrow does not fly. */
    public void releaseUsingItem() {
        stopUsingItem();
    }

    public boolean isBlocking() {
        return isUsingItem() && getItemInHand(usedHand).is(Items.SHIELD);
    }

    public void addEffect(Holder<MobEffect> effect, int duration) {
        effects.put(effect, duration);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    /** A raised shield stops the hit; a totem in either hand stops one death. */
    public boolean hurt(Entity attacker, float amount) {
        // Damage ignores armor, a raised shield stops hits from any side at once, and there is no
        // brief immunity after a hit, unlike Minecraft, where a shield covers only the front.
        if (!isAlive() || isBlocking()) {
            return false;
        }
        health -= amount;
        if (health <= 0) {
            InteractionHand totemHand = getMainHandItem().is(Items.TOTEM_OF_UNDYING) ? InteractionHand.MAIN_HAND
                    : getOffhandItem().is(Items.TOTEM_OF_UNDYING) ? InteractionHand.OFF_HAND : null;
            if (totemHand != null) {
                getItemInHand(totemHand).shrink(1);
                // Only health is restored; Minecraft's totem also clears effects and gives
                // regeneration, absorption and fire resistance.
                health = 1.0f;
            } else {
                health = 0;
                die(attacker);
            }
        }
        return true;
    }

    public void kill() {
        health = 0;
        die(null);
    }

    protected void die(Entity killer) {
        // Removed at once; in Minecraft a dead mob lingers through a 20-tick death animation.
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem() && --useItemRemaining <= 0) {
            ItemStack stack = getItemInHand(usedHand);
            if (stack.is(Items.GOLDEN_APPLE)) {
                // Heals 4 at once; Minecraft's golden apple gives regeneration and absorption
                // instead.
                health = Math.min(getMaxHealth(), health + 4.0f);
                stack.shrink(1);
            }
            stopUsingItem();
        }
        effects.replaceAll((effect, remaining) -> remaining - 1);
        effects.values().removeIf(remaining -> remaining <= 0);
        if (swinging && ++swingTime >= 6) {
            swinging = false;
        }
        travel();
    }

    private void travel() {
        Vec3 v = getDeltaMovement();
        if (pendingLaunch > 0) {
            v = new Vec3(v.x, Math.max(v.y, pendingLaunch), v.z);
            pendingLaunch = 0;
        }
        if (fallFlying) {
            // A glider keeps its speed, turns a tenth of it toward the look and sinks slowly.
            v = v.scale(0.9).add(getLookAngle().scale(v.length() * 0.1)).add(0, -0.02, 0).scale(0.99);
            move(v);
            fallDistance = 0;
        } else {
            // Moves first, then gravity and friction act on what is left for the next tick.
            move(v);
            double friction = onGround ? 0.546 : 0.91;
            Vec3 left = getDeltaMovement();
            setDeltaMovement(left.x * friction, (left.y - 0.08) * 0.98, left.z * friction);
        }
        if (fallFlying && (onGround || !getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA))) {
            fallFlying = false;
        }
    }
}
