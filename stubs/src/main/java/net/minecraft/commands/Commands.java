// Stand-in for Minecraft's Commands: builds the dispatcher with vanilla's tp and Carpet's
// /player, fires Fabric's command registration event, and runs typed lines.
package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import carpet.commands.PlayerCommand;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // Only tp and Carpet's /player are built in here, unlike Minecraft, which registers its
        // full vanilla command set; this tp also takes one named player rather than an entity
        // selector.
        dispatcher.register(literal("tp")
                .then(argument("target", EntityArgument.player())
                        .then(argument("location", Vec3Argument.vec3()).executes(ctx -> {
                            Entity target = EntityArgument.getEntity(ctx, "target");
                            Vec3 pos = Vec3Argument.getVec3(ctx, "location");
                            target.setPos(pos.x, pos.y, pos.z);
                            target.setDeltaMovement(0, 0, 0);
                            target.fallDistance = 0;
                            ctx.getSource().sendSuccess(() -> Component.literal("Teleported "
                                    + target.getName().getString() + " to " + pos.x + ", " + pos.y + ", " + pos.z), true);
                            return 1;
                        }))));
        PlayerCommand.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a line (a leading slash is dropped); a line that fails sends its error to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }
}
