// Stand-in for Minecraft's PlayerList: who is online, with the join, leave and death lines a
// server logs. A dead real player respawns at the world spawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(ServerPlayer player) {
        ops.add(player.getName().getString());
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getName().getString());
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
        server.log(player.getName().getString() + " joined the game");
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
        server.log(player.getName().getString() + " left the game");
    }

    public void onDeath(ServerPlayer player, Entity killer) {
        server.log(player.getName().getString()
                + (killer != null ? " was slain by " + killer.getName().getString() : " died"));
        if (player instanceof carpet.patches.EntityPlayerMPFake) {
            remove(player);
        } else {
            // The same entity is healed and moved back here; Minecraft's respawn replaces the
            // player with a new entity.
            player.setHealth(player.getMaxHealth());
            player.setPos(0.5, Level.GROUND_Y, 0.5);
            player.setDeltaMovement(0, 0, 0);
        }
    }
}
