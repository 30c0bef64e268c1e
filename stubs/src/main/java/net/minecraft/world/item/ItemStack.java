// Stand-in for Minecraft's ItemStack: a count of one item with its components. Using a thrown
// item spends one of it; projectiles do not fly, so each acts where it lands at once.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void shrink(int amount) {
        if (this != EMPTY) {
            count -= amount;
        }
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    /**
     * Food, shields and bows start being used. A wind charge or splash potion thrown down (pitch
     * over 45) bursts at the user's feet: the charge launches the user up, the potion gives its
     * effect. A rocket boosts a gliding user along the look. A pearl is spent and does not fly.
     */
    public void use(Level level, Player player, InteractionHand hand) {
        Item used = getItem();
        if (used.getUseDuration() > 0) {
            player.startUsingItem(hand);
            return;
        }
        if (used != Items.ENDER_PEARL && used != Items.WIND_CHARGE && used != Items.SPLASH_POTION
                && used != Items.FIREWORK_ROCKET) {
            return;
        }
        boolean atFeet = player.getXRot() > 45.0f;
        if (used == Items.WIND_CHARGE && atFeet) {
            player.launch(1.0);
        } else if (used == Items.SPLASH_POTION && atFeet && get(DataComponents.POTION_CONTENTS) != null) {
            PotionContents contents = get(DataComponents.POTION_CONTENTS);
            player.addEffect(contents.potion().value().effect(), contents.potion().value().duration());
        } else if (used == Items.FIREWORK_ROCKET && player.isFallFlying()) {
            player.setDeltaMovement(player.getDeltaMovement().add(player.getLookAngle().scale(1.5)));
        }
        shrink(1);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : " " + components);
    }
}
