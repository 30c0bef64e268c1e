// Stand-in for Cloth Config's TooltipListEntry: a value entry with default, save consumer and tooltip, drawn as text.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Unlike Cloth Config's TooltipListEntry, which adds only tooltip support, this stub also keeps
 * the value, default and save consumer, takes typed text, has no narration and draws plain text
 * rows instead of widgets.
 */
public abstract class TooltipListEntry<T> extends AbstractConfigListEntry<T> {
    private T value;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private final List<Component> tooltip;

    protected TooltipListEntry(Component fieldName, T value, T defaultValue, Consumer<T> saveConsumer, Component[] tooltip) {
        super(fieldName, false);
        this.value = value;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = tooltip == null ? List.of() : List.copyOf(Arrays.asList(tooltip));
    }

    /** Turns typed text into a value, or throws IllegalArgumentException saying what is accepted. */
    protected abstract T parse(String text);

    /** Throws IllegalArgumentException when the entry cannot hold {@code value}. */
    protected void check(T value) {
        if (value == null) throw new IllegalArgumentException("Value of '" + getFieldName().getString() + "' cannot be null");
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public void setValue(T value) {
        check(value);
        this.value = value;
    }

    @Override
    public void setFromText(String text) {
        setValue(parse(text.trim()));
    }

    @Override
    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    @Override
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }

    @Override
    public List<Component> getTooltip() {
        return tooltip;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of();
    }

    @Override
    public List<? extends NarratableEntry> narratables() {
        return List.of();
    }

    @Override
    public void updateNarration(NarrationElementOutput narrationElementOutput) {
    }

    /** Draws "label: value", then the tooltip lines and the error, if any, indented below. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth,
                                   int entryHeight, int mouseX, int mouseY, boolean isHovered, float partialTicks) {
        var font = Minecraft.getInstance().font;
        graphics.text(font, getFieldName().getString() + ": " + value, x, y, 0xFFFFFF);
        int lineY = y;
        for (Component line : tooltip) {
            graphics.text(font, "  " + line.getString(), x, lineY += 10, 0xAAAAAA);
        }
        Optional<Component> error = getError();
        if (error.isPresent()) graphics.text(font, "  ! " + error.get().getString(), x, lineY + 10, 0xFF5555);
    }
}
