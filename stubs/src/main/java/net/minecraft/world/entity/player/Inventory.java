// Stand-in for Minecraft's player Inventory: 36 slots, the first 9 the hotbar, and the selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        clearContent();
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public void clearContent() { Arrays.fill(items, ItemStack.EMPTY); }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }

    public int findSlotMatchingItem(ItemStack wanted) {
        for (int i = 0; i < items.length; i++) {
            // Matches on item alone, ignoring components such as enchantments; Minecraft also
            // requires equal components.
            if (!items[i].isEmpty() && items[i].is(wanted.getItem())) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(ItemStack wanted) {
        return findSlotMatchingItem(wanted) >= 0;
    }
}
