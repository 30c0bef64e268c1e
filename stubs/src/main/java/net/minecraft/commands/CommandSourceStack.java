// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and where its
// feedback goes (the server console for the commander).
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return player != null ? player.level() : server.overworld(); }
    public Vec3 getPosition() { return player != null ? player.position() : Vec3.ZERO; }
    public ServerPlayer getEntity() { return player; }

    /** An operator has every level; other players have level 0. */
    public boolean hasPermission(int level) {
        // A source without a player, such as the console, passes only level 0 or below, unlike
        // Minecraft, where the server console holds level 4.
        return level <= 0 || player != null && server.getPlayerList().isOp(player);
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored in this stub, whereas Minecraft also relays the message to
        // operators when it is true.
        server.log(message.get().getString());
    }

    public void sendFailure(Component message) {
        server.log("[failure] " + message.getString());
    }
}
