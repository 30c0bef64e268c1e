// Stand-in for Cloth Config's SelectionListEntry: selects one of a fixed array of options.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

/**
 * Choosing by typed text, matched case-insensitively to String.valueOf, is stub-only; Cloth
 * Config's entry cycles options with a button.
 */
public class SelectionListEntry<T> extends TooltipListEntry<T> {
    private final T[] options;

    public SelectionListEntry(Component fieldName, T[] options, T value, T defaultValue, Consumer<T> saveConsumer, Component[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.options = options.clone();
    }

    /** Takes an option's text in any case. */
    @Override
    protected T parse(String text) {
        for (T option : options) {
            if (String.valueOf(option).equalsIgnoreCase(text)) return option;
        }
        throw new IllegalArgumentException("'" + text + "' is not one of " + optionList());
    }

    @Override
    protected void check(T value) {
        if (!Arrays.asList(options).contains(value)) {
            throw new IllegalArgumentException("'" + value + "' is not one of " + optionList());
        }
    }

    private String optionList() {
        return Arrays.stream(options).map(String::valueOf).collect(Collectors.joining(", "));
    }
}
