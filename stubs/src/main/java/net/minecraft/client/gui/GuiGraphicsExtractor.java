// Stand-in for Minecraft's GuiGraphicsExtractor: a text renderer that prints what would be drawn, one line per draw.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private final PrintStream out;

    public GuiGraphicsExtractor(PrintStream out) {
        this.out = out;
    }

    /** Prints the text (position and colour are not shown). */
    public void text(Font font, String text, int x, int y, int color) {
        out.println(text);
    }

    /** Prints the text (position and colour are not shown). */
    public void centeredText(Font font, String text, int x, int y, int color) {
        out.println(text);
    }

    /** Prints an entity model: its name, id and box, then the item in each equipment slot. */
    public void entity(LivingEntity entity, int x1, int y1, int x2, int y2, int scale) {
        out.println("model " + entity.getName().getString() + " #" + entity.getId()
                + " in (" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ") scale " + scale);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            out.println("  " + slot + ": " + (stack == null || stack.isEmpty() ? "empty" : stack.getItem().toString()));
        }
    }
}
