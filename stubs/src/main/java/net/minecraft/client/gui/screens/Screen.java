// Stand-in for Minecraft's Screen: a titled screen that draws its title through the text renderer.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    public int width = 400;

    public Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.centeredText(Minecraft.getInstance().font, title.getString(), width / 2, 8, 0xFFFFFF);
    }
}
