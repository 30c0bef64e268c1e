// Stand-in for Cloth Config's ConfigEntryBuilder: starts the field builders the mod uses.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;

import net.minecraft.network.chat.Component;

/**
 * Starts only four field kinds; Cloth Config's builder also starts string, double and other
 * fields.
 */
public class ConfigEntryBuilder {
    ConfigEntryBuilder() {
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(Component fieldName, Class<T> type, T value) {
        return new EnumSelectorBuilder<>(fieldName, type, value);
    }

    public <T> SelectorBuilder<T> startSelector(Component fieldName, T[] options, T value) {
        return new SelectorBuilder<>(fieldName, options, value);
    }

    public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntFieldBuilder startIntField(Component fieldName, int value) {
        return new IntFieldBuilder(fieldName, value);
    }
}
