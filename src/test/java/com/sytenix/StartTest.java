/*
 * Checks two start-up paths, each against its own TestServer. A Carpet fake player joined through
 * /player has no ArmyAI state until the first server tick. After that tick it is IDLE and holds an
 * item, while the commander, a real player, gets neither. Loading the config writes MEDIUM and
 * SQUARE when the file is missing, and reads a partial file while keeping SQUARE for the unset
 * field. The army command is registered and answers help.
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenix.ai.ArmyAI;
import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfigManager;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import carpet.patches.EntityPlayerMPFake;
import net.minecraft.server.level.ServerPlayer;

class StartTest {
    /**
     * JUnit builds a new StartTest for each test method, so each test gets a TestServer built from
     * scratch.
     */
    private final TestServer t = new TestServer();

    @Test
    void theMixinHandsFakePlayerTicksToArmyAIAndNotRealOnes() {
        t.run("player Solo spawn at 3 64 3");
        ServerPlayer bot = t.player("Solo");
        assertInstanceOf(EntityPlayerMPFake.class, bot);
        // With no state before any tick, the IDLE state checked below can only come from the
        // single tick.
        assertFalse(ArmyAI.botStates.containsKey(bot.getUUID()));
        t.tick(1);
        assertEquals(ArmyAI.State.IDLE, ArmyAI.botStates.get(bot.getUUID()));
        assertFalse(bot.getMainHandItem().isEmpty());
        assertFalse(ArmyAI.botStates.containsKey(t.commander.getUUID()));
        assertTrue(t.commander.getMainHandItem().isEmpty());
    }

    @Test
    void theConfigIsCreatedWithDefaultsOrReadAndArmyIsRegistered() throws Exception {
        // The constructor has just written {}, so the file exists here and Files.delete does not
        // throw; removing it forces load() to write a fresh file.
        Files.delete(TestServer.configFile());
        ArmyConfigManager.load();
        String created = Files.readString(TestServer.configFile());
        assertTrue(created.contains("\"currentDifficulty\": \"MEDIUM\""), created);
        assertTrue(created.contains("\"defaultAssemblyPattern\": \"SQUARE\""), created);

        // Only currentDifficulty is given, so the test expects defaultAssemblyPattern to come out
        // as its default, SQUARE.
        TestServer.writeConfig("{\"currentDifficulty\": \"HARD\"}");
        ArmyConfigManager.load();
        assertEquals(ArmyConfig.Difficulty.HARD, ArmyConfigManager.getConfig().currentDifficulty);
        assertEquals(ArmyConfig.AssemblyPattern.SQUARE, ArmyConfigManager.getConfig().defaultAssemblyPattern);

        // The help header must be the first line the command prints, since only index 0 is
        // checked.
        assertEquals("--- BotArmy Commands ---", t.run("army help").get(0));
    }
}
