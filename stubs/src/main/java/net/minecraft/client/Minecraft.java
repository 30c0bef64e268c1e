// Stand-in for Minecraft's client: the single instance with its level (null outside a world) and font.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The world the client is in; null until one is joined. */
    public ClientLevel level;
    public final Font font = new Font();

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
