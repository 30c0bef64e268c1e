// Stand-in for Cloth Config's AbstractConfigListEntry: one row of a config screen, holding an unsaved value.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;

    protected AbstractConfigListEntry(Component fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
    }

    public Component getFieldName() {
        return fieldName;
    }

    /** The current, unsaved value. */
    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    /** Hands the unsaved value to the save consumer. */
    public abstract void save();

    public abstract List<? extends GuiEventListener> children();

    public abstract List<? extends NarratableEntry> narratables();

    public abstract void updateNarration(NarrationElementOutput narrationElementOutput);

    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth,
                                            int entryHeight, int mouseX, int mouseY, boolean isHovered, float partialTicks);

    public int getItemHeight() {
        return 24;
    }

    /** An error that blocks saving (e.g. an int outside its limits); empty when the value is fine. */
    public Optional<Component> getError() {
        return Optional.empty();
    }

    /** Tooltip lines; empty when the entry has none. */
    public List<Component> getTooltip() {
        return List.of();
    }

    /** Sets the unsaved value; throws IllegalArgumentException for a value the entry does not take. */
    public void setValue(T value) {
        throw new UnsupportedOperationException("Entry '" + fieldName.getString() + "' holds no value");
    }

    /** Sets the unsaved value from typed text; throws IllegalArgumentException for text it does not take. */
    public void setFromText(String text) {
        throw new UnsupportedOperationException("Entry '" + fieldName.getString() + "' holds no value");
    }
}
