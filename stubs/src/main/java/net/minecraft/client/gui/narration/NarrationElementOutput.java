// Stand-in for Minecraft's NarrationElementOutput: where narration would go; nothing is narrated.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
