// Stand-in for Cloth Config's BooleanListEntry: a true/false toggle.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class BooleanListEntry extends TooltipListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value, Boolean defaultValue, Consumer<Boolean> saveConsumer, Component[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
    }

    /** Takes true or false in any case. */
    @Override
    protected Boolean parse(String text) {
        if (text.equalsIgnoreCase("true")) return true;
        if (text.equalsIgnoreCase("false")) return false;
        throw new IllegalArgumentException("'" + text + "' is not true or false");
    }
}
