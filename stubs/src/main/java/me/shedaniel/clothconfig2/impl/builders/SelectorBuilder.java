// Stand-in for Cloth Config's SelectorBuilder: builds an entry choosing one of a fixed array of options.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.SelectionListEntry;

import net.minecraft.network.chat.Component;

public class SelectorBuilder<T> extends FieldBuilder<T, SelectionListEntry<T>, SelectorBuilder<T>> {
    private final T[] options;

    public SelectorBuilder(Component fieldName, T[] options, T value) {
        super(fieldName, value);
        this.options = options;
    }

    @Override
    public SelectionListEntry<T> build() {
        return new SelectionListEntry<>(fieldName, options, value, defaultValue, saveConsumer, tooltip);
    }
}
