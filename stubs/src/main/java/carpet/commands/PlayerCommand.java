// Stand-in for Carpet's /player command: `player <name> spawn at <pos>` joins a fake player
// there, in the source's level; `player <name> kill` kills a fake player, which then leaves.
package carpet.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import carpet.patches.EntityPlayerMPFake;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class PlayerCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only spawn at a position and kill are parsed; Carpet's own /player also takes facing,
        // dimension and game mode after the position, and many other actions.
        dispatcher.register(Commands.literal("player")
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.literal("spawn").then(Commands.literal("at")
                                .then(Commands.argument("position", Vec3Argument.vec3()).executes(PlayerCommand::spawn))))
                        .then(Commands.literal("kill").executes(PlayerCommand::kill))));
    }

    private static int spawn(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "player");
        CommandSourceStack source = ctx.getSource();
        MinecraftServer server = source.getServer();
        if (name.length() > 16) {
            source.sendFailure(Component.literal("Player name: " + name + " is too long"));
            return 0;
        }
        if (server.getPlayerList().getPlayerByName(name) != null) {
            source.sendFailure(Component.literal("Player " + name + " is already logged on"));
            return 0;
        }
        Vec3 pos = Vec3Argument.getVec3(ctx, "position");
        EntityPlayerMPFake bot = new EntityPlayerMPFake(server, source.getLevel(), name);
        bot.setPos(pos.x, pos.y, pos.z);
        server.getPlayerList().placeNewPlayer(bot);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getServer().getPlayerList()
                .getPlayerByName(StringArgumentType.getString(ctx, "player"));
        if (!(player instanceof EntityPlayerMPFake)) {
            ctx.getSource().sendFailure(Component.literal("Only fake players can be killed"));
            return 0;
        }
        player.kill();
        return 1;
    }
}
