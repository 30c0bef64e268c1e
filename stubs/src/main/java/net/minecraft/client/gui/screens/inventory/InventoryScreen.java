// Stand-in for Minecraft's InventoryScreen: only its entity preview, drawn through the text renderer.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    private InventoryScreen() {
    }

    /** Prints the entity's box and the item in each of its equipment slots (it does not turn to the mouse). */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
                                                            int scale, float yOffset, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        graphics.entity(entity, x1, y1, x2, y2, scale);
    }
}
