// Stand-in for Cloth Config's IntegerListEntry: an int field whose min/max limits block saving when broken.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class IntegerListEntry extends TooltipListEntry<Integer> {
    private final Integer min;
    private final Integer max;

    public IntegerListEntry(Component fieldName, int value, Integer defaultValue, Consumer<Integer> saveConsumer,
                            Component[] tooltip, Integer min, Integer max) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.min = min;
        this.max = max;
    }

    @Override
    protected Integer parse(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + text + "' is not a whole number");
        }
    }

    /** A value outside the limits is kept as typed, but this error then blocks saving. */
    @Override
    public Optional<Component> getError() {
        int value = getValue();
        if (min != null && value < min) return Optional.of(Component.literal("Value too small: " + value + " (min " + min + ")"));
        if (max != null && value > max) return Optional.of(Component.literal("Value too large: " + value + " (max " + max + ")"));
        return Optional.empty();
    }
}
