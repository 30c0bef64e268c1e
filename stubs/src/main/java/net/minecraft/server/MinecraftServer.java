// Stand-in for Minecraft's dedicated server: at start the mod's main entrypoints run, the
// registries and the flat world are made and the commands are built; each tick advances the world.
package net.minecraft.server;

import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class MinecraftServer {
    /** Where the log lines and the commander's command feedback go. */
    public Consumer<String> console = System.out::println;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final ServerLevel level;
    private final PlayerList playerList;
    private final Commands commands;

    public MinecraftServer() {
        FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        Registry<Enchantment> enchantments = new Registry<>();
        Enchantments.bootstrap(enchantments);
        registryAccess.add(Registries.ENCHANTMENT, enchantments);
        level = new ServerLevel(this);
        playerList = new PlayerList(this);
        commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext());
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return level; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    public void tickServer() {
        level.tick();
    }

    /** Prints a line as the server log does, without colour codes. */
    public void log(String line) {
        console.accept(line.replaceAll("§.", ""));
    }
}
