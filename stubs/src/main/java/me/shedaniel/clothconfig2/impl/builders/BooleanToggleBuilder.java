// Stand-in for Cloth Config's BooleanToggleBuilder: builds a true/false toggle entry.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;

import net.minecraft.network.chat.Component;

/**
 * Lacks Cloth Config's yes/no text supplier option.
 */
public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanListEntry, BooleanToggleBuilder> {
    public BooleanToggleBuilder(Component fieldName, boolean value) {
        super(fieldName, value);
    }

    @Override
    public BooleanListEntry build() {
        return new BooleanListEntry(fieldName, value, defaultValue, saveConsumer, tooltip);
    }
}
