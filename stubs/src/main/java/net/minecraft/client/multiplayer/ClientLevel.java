// Stand-in for Minecraft's ClientLevel: the client's world; it only needs to exist so entities can be built in it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
    }
}
