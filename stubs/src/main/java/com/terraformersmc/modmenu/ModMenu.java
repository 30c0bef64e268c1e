// Stand-in for Mod Menu's "Mods -> configure" button: opens a mod's config screen from its modmenu entrypoint.
package com.terraformersmc.modmenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    /**
     * Calls the factory of mod {@code modId}'s modmenu entrypoint with {@code parent} and returns the screen it
     * makes; throws IllegalArgumentException when the mod offers no config screen.
     */
    public static Screen configure(String modId, Screen parent) {
        Set<String> classes = modMenuClasses(modId);
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            if (!classes.contains(api.getClass().getName())) continue;
            Screen screen = api.getModConfigScreenFactory().create(parent);
            if (screen != null) return screen;
        }
        throw new IllegalArgumentException("Mod '" + modId + "' has no config screen");
    }

    /** The modmenu entrypoint classes that mod {@code modId}'s fabric.mod.json lists. */
    private static Set<String> modMenuClasses(String modId) {
        Set<String> classes = new HashSet<>();
        try {
            Enumeration<URL> urls = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                    if (!modId.equals(json.get("id").getAsString()) || entrypoints == null) continue;
                    JsonArray names = entrypoints.getAsJsonArray("modmenu");
                    if (names != null) for (JsonElement name : names) classes.add(name.getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return classes;
    }
}
