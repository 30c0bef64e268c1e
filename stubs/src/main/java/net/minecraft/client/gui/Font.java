// Stand-in for Minecraft's Font: the text renderer stand-in prints text, so a font carries nothing.
package net.minecraft.client.gui;

public class Font {
}
