/*
 * Runs once when the mod initializes: it logs a startup message, loads the army configuration, and
 * only then registers the mod's commands.
 */
package com.sytenix;

import com.sytenix.config.ArmyConfigManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sytenix implements ModInitializer {
	public static final String MOD_ID = "sytenix";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing Army Mod...");
		ArmyConfigManager.load();
		ArmyCommands.register();
	}
}
