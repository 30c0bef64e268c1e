// Stand-in for Mod Menu's "Mods -> configure" button: opens a mod's config screen from its modmenu entrypoint.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {
    }

    /**
     * Calls the factory of the modmenu entrypoint (the only mod loaded here is {@code modId}) with {@code parent}
     * and returns the screen it makes; throws IllegalArgumentException when there is no config screen.
     */
    public static Screen configure(String modId, Screen parent) {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen screen = api.getModConfigScreenFactory().create(parent);
            if (screen != null) return screen;
        }
        throw new IllegalArgumentException("Mod '" + modId + "' has no config screen");
    }
}
