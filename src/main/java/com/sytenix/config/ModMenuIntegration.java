/*
 * Gives Mod Menu a factory that opens ArmyConfigScreen, with the calling screen as its parent.
 */
package com.sytenix.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ArmyConfigScreen::create;
    }
}
