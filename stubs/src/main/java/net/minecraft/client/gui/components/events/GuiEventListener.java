// Stand-in for Minecraft's GuiEventListener: a marker for things that take input; the stand-in screen takes none.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
