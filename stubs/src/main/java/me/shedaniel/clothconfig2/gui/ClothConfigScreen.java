// Stand-in for Cloth Config's built screen: tabs of entries, drawn through the text renderer, with a save action.
package me.shedaniel.clothconfig2.gui;

import java.io.PrintStream;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private static final int LEFT = 20;
    private static final int TOP = 40;
    private static final int ENTRY_WIDTH = 360;
    private static final int GAP = 4;

    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private PrintStream out;
    private String saveError;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    public Screen getParentScreen() {
        return parent;
    }

    public List<ConfigCategory> categories() {
        return categories;
    }

    /** The category with this name (any case); throws IllegalArgumentException if there is none. */
    public ConfigCategory category(String name) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().getString().equalsIgnoreCase(name)) return category;
        }
        throw new IllegalArgumentException("No category '" + name + "'");
    }

    /** The entry with this label (any case) in any category; throws IllegalArgumentException if there is none. */
    public AbstractConfigListEntry<?> entry(String label) {
        return categoryOf(label).getEntries().stream()
                .filter(e -> e.getFieldName().getString().equalsIgnoreCase(label)).findFirst().orElseThrow();
    }

    /** The category holding the entry with this label (any case); throws IllegalArgumentException if there is none. */
    public ConfigCategory categoryOf(String label) {
        if (!label.isBlank()) {
            for (ConfigCategory category : categories) {
                for (AbstractConfigListEntry<?> e : category.getEntries()) {
                    if (e.getFieldName().getString().equalsIgnoreCase(label)) return category;
                }
            }
        }
        throw new IllegalArgumentException("No entry '" + label + "'");
    }

    /** Where render() prints; null (the default) means System.out at the time of printing. */
    public void setOutput(PrintStream out) {
        this.out = out;
    }

    /** Prints the whole screen: title, tab list, then every category with its entries. */
    public void render() {
        extractRenderState(new GuiGraphicsExtractor(out != null ? out : System.out), 0, 0, 0f);
    }

    /** Prints one category with its entries. */
    public void render(ConfigCategory category) {
        renderCategory(new GuiGraphicsExtractor(out != null ? out : System.out), category, 0, 0, 0f);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            tabs.append(i == 0 ? "" : "  ").append('[').append(i + 1).append("] ").append(categories.get(i).getCategoryKey().getString());
        }
        graphics.text(Minecraft.getInstance().font, tabs.toString(), LEFT, 20, 0xFFFFFF);
        for (ConfigCategory category : categories) renderCategory(graphics, category, mouseX, mouseY, partialTicks);
    }

    private void renderCategory(GuiGraphicsExtractor graphics, ConfigCategory category, int mouseX, int mouseY, float partialTicks) {
        graphics.text(Minecraft.getInstance().font, "--- " + category.getCategoryKey().getString() + " ---", LEFT, TOP - 10, 0xFFFFFF);
        int y = TOP;
        int index = 0;
        for (AbstractConfigListEntry<?> entry : category.getEntries()) {
            int height = entry.getItemHeight();
            entry.extractRenderState(graphics, index++, y, LEFT, ENTRY_WIDTH, height, mouseX, mouseY, false, partialTicks);
            y += height + GAP;
        }
    }

    /**
     * Runs every entry's save consumer, then the saving runnable, and returns true. If an entry has an
     * error, nothing is saved, the refusal is kept for {@link #getSaveError()} and false is returned.
     */
    public boolean save() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                Optional<Component> error = entry.getError();
                if (error.isPresent()) {
                    saveError = entry.getFieldName().getString() + ": " + error.get().getString();
                    return false;
                }
            }
        }
        saveError = null;
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) entry.save();
        }
        if (savingRunnable != null) savingRunnable.run();
        return true;
    }

    /** Why the last save() was refused; empty if it was not. */
    public Optional<String> getSaveError() {
        return Optional.ofNullable(saveError);
    }
}
