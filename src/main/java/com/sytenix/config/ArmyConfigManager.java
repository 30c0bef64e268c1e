/*
 * Keeps one shared ArmyConfig in a static field and moves it between memory and the JSON file.
 * load() replaces the instance only after a successful, non-null parse and writes a default file
 * when none exists. save() first forces CUSTOM difficulty whenever either class mode is on, then
 * writes pretty-printed JSON. Errors are logged and leave the in-memory config unchanged.
 */
package com.sytenix.config;

import com.sytenix.Sytenix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

public class ArmyConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "sytenix.json");
    /**
     * This default instance is used until load() succeeds.
     */
    private static ArmyConfig config = new ArmyConfig();

    public static void load() {
        if (CONFIG_FILE.exists()) {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                ArmyConfig loaded = GSON.fromJson(reader, ArmyConfig.class);
                // Leere Datei liefert null: Standardwerte behalten
                if (loaded != null) {
                    config = loaded;
                }
            } catch (IOException | JsonParseException e) {
                Sytenix.LOGGER.error("Failed to load Army config", e);
            }
        } else {
            save();
        }
    }

    public static void save() {
        // This overrides any difficulty chosen on screen, so enabling single-class or custom
        // counts always saves as CUSTOM.
        if (config.classSettings.enableSingleClassMode || config.classSettings.enableCustomClasses) {
            config.currentDifficulty = ArmyConfig.Difficulty.CUSTOM;
        }
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            Sytenix.LOGGER.error("Failed to save Army config", e);
        }
    }

    /**
     * The live object is returned, and the config screen's save consumers write directly into it.
     */
    public static ArmyConfig getConfig() {
        return config;
    }
}
