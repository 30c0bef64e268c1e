/*
 * Builds the fixture that tests drive a server with. The constructor wipes ArmyAI's static maps
 * and reseeds its random so no earlier test's state carries over. It then writes and loads an
 * empty JSON config, points the server console at log, and joins the commander as an operator. run
 * sends a line through the server's commands as the commander and returns just the log lines that
 * call added. tick advances the server that many ticks. bot records a class under a fresh name,
 * spawns a fake player with Carpet's /player, and ticks once before looking it up by name.
 */
package com.sytenix;

import com.sytenix.ai.ArmyAI;
import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfigManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A fresh server stand-in with the commander, an operator, at (0.5, 64, 0.5), default config, no army state and ArmyAI.random seeded. */
public class TestServer {
    /**
     * Static, so names stay unique across every TestServer in the JVM; it is never reset, so the
     * first bot made in a run is Bot1 and later ones count on from there.
     */
    private static int botCount;
    final MinecraftServer server = new MinecraftServer();
    final List<String> log = new ArrayList<>();
    final ServerPlayer commander;

    TestServer() {
        // These maps are static in ArmyAI and outlive any single TestServer, so each one is
        // cleared here before the new server is used.
        List.of(ArmyAI.botTargets, ArmyAI.botStates, ArmyAI.botClasses, ArmyAI.pendingBotClasses, ArmyAI.pendingGear,
                ArmyAI.formationTargets, ArmyAI.forcedLookTargets, ArmyAI.windChargeCooldowns, ArmyAI.blockPlaceCooldowns,
                ArmyAI.pearlCooldowns, ArmyAI.potionCooldowns, ArmyAI.lastPositions, ArmyAI.stuckSeconds).forEach(java.util.Map::clear);
        // A fixed seed makes ArmyAI's random choices repeat identically on every run.
        ArmyAI.random.setSeed(7);
        // An empty JSON object leaves every key for load() to fill, so each test starts from the
        // config's defaults.
        writeConfig("{}");
        ArmyConfigManager.load();
        server.console = log::add;
        commander = new ServerPlayer(server, server.overworld(), "Commander");
        commander.setPos(0.5, 64, 0.5);
        server.getPlayerList().placeNewPlayer(commander);
        server.getPlayerList().op(commander);
    }

    static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("sytenix.json");
    }

    static void writeConfig(String json) {
        try {
            Files.writeString(configFile(), json);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs a line as the commander and returns the lines it printed. */
    List<String> run(String line) {
        // Marking the log size first lets the copy below hold only this command's lines: with 5
        // earlier entries and 3 new ones it takes indexes 5 to 7.
        int from = log.size();
        server.getCommands().performPrefixedCommand(commander.createCommandSourceStack(), line);
        // Copied because subList is a view backed by log, which later commands keep growing.
        return new ArrayList<>(log.subList(from, log.size()));
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Joins a bot of the class through Carpet's /player, with a name no other test uses. */
    ServerPlayer bot(ArmyConfig.BotClass botClass, double x, double z) {
        // Pre-increment, so the first bot made in a run is named Bot1.
        String name = "Bot" + (++botCount);
        // Keyed by name because the player does not exist until the /player line below runs.
        ArmyAI.pendingBotClasses.put(name, botClass);
        // Doubles print with a decimal point, so x = 3 gives "spawn at 3.0 64 ...".
        run("player " + name + " spawn at " + x + " 64 " + z);
        // One tick runs before the lookup, so the returned player has already been ticked once.
        tick(1);
        return player(name);
    }
}
