// Stand-in for Carpet's EntityPlayerMPFake: a server-side fake player (bot) that the server
// ticks like any player.
package carpet.patches;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class EntityPlayerMPFake extends ServerPlayer {
    public EntityPlayerMPFake(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }
}
