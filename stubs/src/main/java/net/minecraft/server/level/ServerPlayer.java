// Stand-in for Minecraft's ServerPlayer: a player on the server. Its tick is where the mod's
// mixin hooks in.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean setGameMode(GameType gameType) {
        boolean changed = gameMode.getGameModeForPlayer() != gameType;
        gameMode.setGameModeForPlayer(gameType);
        return changed;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    @Override
    public void tick() {
        super.tick();
    }

    /**
     * Death goes straight to the player list; in Minecraft a player stays dead until a respawn is
     * requested.
     */
    @Override
    protected void die(Entity killer) {
        server.getPlayerList().onDeath(this, killer);
    }
}
