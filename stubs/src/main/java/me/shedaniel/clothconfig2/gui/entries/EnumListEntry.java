// Stand-in for Cloth Config's EnumListEntry: selects one constant of an enum.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

/**
 * Choosing a constant by typed name is stub-only; Cloth Config's entry cycles the constants with a
 * button.
 */
public class EnumListEntry<T extends Enum<?>> extends TooltipListEntry<T> {
    private final T[] values;

    public EnumListEntry(Component fieldName, Class<T> type, T value, T defaultValue, Consumer<T> saveConsumer, Component[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.values = type.getEnumConstants();
    }

    /** Takes a constant name in any case. */
    @Override
    protected T parse(String text) {
        for (T v : values) {
            if (v.name().equalsIgnoreCase(text)) return v;
        }
        throw new IllegalArgumentException("'" + text + "' is not one of "
                + Arrays.stream(values).map(Enum::name).collect(Collectors.joining(", ")));
    }
}
