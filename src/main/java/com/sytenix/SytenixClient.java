package com.sytenix;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint; it registers nothing, so the mod adds no client-only behaviour.
 */
public class SytenixClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// This entrypoint is suitable for setting up client-specific logic, such as rendering.
	}
}
