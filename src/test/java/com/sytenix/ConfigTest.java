/*
 * Checks the army config through the "army config" chat commands, through the screen built by the
 * mod-menu integration, and through loading and saving its file. Screen entries are edited as text
 * and stay unsaved until save() succeeds. Each test then compares the live config from
 * ArmyConfigManager.getConfig() with a copy reloaded from disk. Screen previews are drawn into a
 * text buffer, and the number of models is counted from lines that start with "model ".
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenix.config.ArmyConfig;
import com.sytenix.config.ArmyConfig.Difficulty;
import com.sytenix.config.ArmyConfigManager;
import com.sytenix.config.ModMenuIntegration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

class ConfigTest {
    private static ArmyConfig config() {
        return ArmyConfigManager.getConfig();
    }

    private static ArmyConfig reloaded() {
        // The file is read again, so a value that was only changed in memory shows up as a
        // mismatch.
        ArmyConfigManager.load();
        return config();
    }

    private static ClothConfigScreen screen() {
        // The screen is built with a null parent screen.
        return (ClothConfigScreen) new ModMenuIntegration().getModConfigScreenFactory().create(null);
    }

    private static String render(ClothConfigScreen screen, ConfigCategory category) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An autoflushing PrintStream puts every drawn line into the buffer before toString reads
        // it.
        screen.setOutput(new PrintStream(bytes, true));
        screen.render(category);
        return bytes.toString();
    }

    private static long models(String drawn) {
        // Each previewed bot is drawn as one line starting with "model ", so this count equals the
        // number of previews.
        return drawn.lines().filter(l -> l.startsWith("model ")).count();
    }

    @Test
    void difficultyCommandSetsAndSavesInAnyCase() {
        TestServer t = new TestServer();
        // The name is accepted in mixed case, and the reply uses the upper-case constant. The
        // reload shows the change was saved.
        assertEquals(List.of("Difficulty set to HARD"), t.run("army config difficulty hArD"));
        assertEquals(Difficulty.HARD, config().currentDifficulty);
        assertEquals(Difficulty.HARD, reloaded().currentDifficulty);
    }

    @Test
    void customMaterialIsSavedAndWornByNextCustomSpawn() {
        TestServer t = new TestServer();
        // CUSTOM comes first so that the next spawn uses the custom gear. Only the chestplate is
        // changed, so the spawned bot wears netherite on the chest and still diamond on the head.
        t.run("army config difficulty custom");
        assertEquals(List.of("Custom chestplate material set."), t.run("army config custom chestplateMaterial netherite"));
        assertEquals("netherite", reloaded().customSettings.chestplateMaterial);
        t.run("army spawn 1");
        t.tick(1);
        List<ServerPlayer> bots = t.server.getPlayerList().getPlayers().stream().filter(p -> p != t.commander).toList();
        assertEquals(1, bots.size());
        assertEquals(Items.NETHERITE_CHESTPLATE, bots.get(0).getItemBySlot(EquipmentSlot.CHEST).getItem());
        assertEquals(Items.DIAMOND_HELMET, bots.get(0).getItemBySlot(EquipmentSlot.HEAD).getItem());
    }

    @Test
    void screenSaveWritesUnsavedValuesToFile() {
        new TestServer();
        ClothConfigScreen screen = screen();
        // These three edits exist only on the screen, so the live config still reads MEDIUM until
        // save() writes them.
        screen.entry("Global Difficulty").setFromText("anubis");
        screen.entry("Sword Material").setFromText("stone");
        screen.entry("Default Assembly Pattern").setFromText("LINE");
        assertEquals(Difficulty.MEDIUM, config().currentDifficulty);
        assertTrue(screen.save());
        ArmyConfig saved = reloaded();
        assertEquals(Difficulty.ANUBIS, saved.currentDifficulty);
        assertEquals("stone", saved.customSettings.swordMaterial);
        assertEquals(ArmyConfig.AssemblyPattern.LINE, saved.defaultAssemblyPattern);
    }

    @Test
    void previewsFollowUnsavedSelectorsInsideAWorldOnly() {
        new TestServer();
        ClothConfigScreen screen = screen();
        ConfigCategory general = screen.category("General");
        ConfigCategory custom = screen.category("Custom Difficulty Settings");
        // Outside a world, the general category shows a message instead of models.
        assertTrue(render(screen, general).contains("Enter a world to view 3D models."));
        // Setting a client level makes the screen count as inside a world. The finally block
        // clears it so later tests start outside one.
        Minecraft.getInstance().level = new ClientLevel();
        try {
            // The unsaved HARD selection already changes the preview to two models, one in a
            // diamond and one in a netherite chestplate.
            screen.entry("Global Difficulty").setFromText("HARD");
            String drawn = render(screen, general);
            assertEquals(2, models(drawn), drawn);
            assertTrue(drawn.contains("CHEST: diamond_chestplate") && drawn.contains("CHEST: netherite_chestplate"), drawn);
            assertFalse(drawn.contains("Enter a world"), drawn);

            // The custom category shows one model, wearing the unsaved gold helmet and wooden
            // sword.
            screen.entry("Helmet Material").setFromText("gold");
            screen.entry("Sword Material").setFromText("wooden");
            drawn = render(screen, custom);
            assertEquals(1, models(drawn), drawn);
            assertTrue(drawn.contains("HEAD: golden_helmet") && drawn.contains("MAINHAND: wooden_sword"), drawn);
        } finally {
            Minecraft.getInstance().level = null;
        }
    }

    @Test
    void difficultyCommandRefusals() {
        // Each mode is tried alone on a fresh server. While it is on, a normal difficulty is
        // refused and MEDIUM stays, but CUSTOM is still accepted.
        for (Consumer<ArmyConfig.ClassSettings> mode : List.<Consumer<ArmyConfig.ClassSettings>>of(
                c -> c.enableSingleClassMode = true, c -> c.enableCustomClasses = true)) {
            TestServer t = new TestServer();
            mode.accept(config().classSettings);
            assertEquals(List.of("[failure] Cannot change difficulty! Disable Custom Classes / Single Class Mode in the config first."),
                    t.run("army config difficulty easy"));
            assertEquals(Difficulty.MEDIUM, config().currentDifficulty);
            assertEquals(List.of("Difficulty set to CUSTOM"), t.run("army config difficulty custom"));
            assertEquals(Difficulty.CUSTOM, config().currentDifficulty);
        }
        // An unknown name is refused with the list of valid ones, and the file still holds MEDIUM
        // afterwards.
        TestServer t = new TestServer();
        assertEquals(List.of("[failure] Invalid difficulty! Choose NOOB, EASY, MEDIUM, HARD, ANUBIS, CUSTOM"),
                t.run("army config difficulty impossible"));
        assertEquals(Difficulty.MEDIUM, reloaded().currentDifficulty);
    }

    @Test
    void saveForcesCustomWhileAClassModeIsOn() {
        // With either toggle on, save() stores CUSTOM even though EASY was picked on the screen.
        // The live value and the file agree.
        for (String toggle : List.of("Enable Single Class Mode", "Enable Custom Class Counts")) {
            new TestServer();
            ClothConfigScreen screen = screen();
            screen.entry(toggle).setFromText("true");
            screen.entry("Global Difficulty").setFromText("EASY");
            assertTrue(screen.save());
            assertEquals(Difficulty.CUSTOM, config().currentDifficulty, toggle);
            assertEquals(Difficulty.CUSTOM, reloaded().currentDifficulty, toggle);
        }
    }

    @Test
    void loadKeepsConfigOnEmptyOrBrokenFileAndCreatesMissingFile() throws IOException {
        new TestServer();
        ArmyConfig current = config();
        current.currentDifficulty = Difficulty.ANUBIS;
        // With an empty file, load keeps the very same config object and its in-memory ANUBIS.
        TestServer.writeConfig("");
        ArmyConfigManager.load();
        assertSame(current, config());
        assertEquals(Difficulty.ANUBIS, config().currentDifficulty);
        // A truncated JSON file is handled the same way: the current object stays.
        TestServer.writeConfig("{\"currentDifficulty\": \"HARD\",");
        ArmyConfigManager.load();
        assertSame(current, config());

        // A missing file is written out again from the config in memory, so it contains ANUBIS.
        Files.delete(TestServer.configFile());
        ArmyConfigManager.load();
        assertTrue(Files.exists(TestServer.configFile()));
        assertTrue(Files.readString(TestServer.configFile()).contains("\"currentDifficulty\": \"ANUBIS\""));
    }

    @Test
    void intFieldBoundsBlockSaving() throws IOException {
        // Each case gives a label, an input and the expected error: one value above its max of 1,
        // one below its min of 0.
        String[][] cases = {
                {"Ground Mace Bots (Max 1)", "2", "Ground Mace Bots (Max 1): Value too large: 2 (max 1)"},
                {"Classic Bots", "-3", "Classic Bots: Value too small: -3 (min 0)"}};
        for (String[] c : cases) {
            new TestServer();
            String before = Files.readString(TestServer.configFile());
            ClothConfigScreen screen = screen();
            screen.entry(c[0]).setFromText(c[1]);
            // A valid difficulty change goes along with the bad field. The failed save must apply
            // neither: difficulty stays MEDIUM, both counts stay 0, and the file is byte for byte
            // unchanged.
            screen.entry("Global Difficulty").setFromText("HARD");
            assertFalse(screen.save(), c[0]);
            assertEquals(c[2], screen.getSaveError().orElse(null));
            assertEquals(Difficulty.MEDIUM, config().currentDifficulty);
            assertEquals(0, config().classSettings.groundMaceCount + config().classSettings.classicCount);
            assertEquals(before, Files.readString(TestServer.configFile()));
        }
    }
}
