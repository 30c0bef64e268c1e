// Stand-in for Minecraft's NarratableEntry: a marker for narratable widgets.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
