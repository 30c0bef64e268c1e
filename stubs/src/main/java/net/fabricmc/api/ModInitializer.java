// Stand-in for Fabric Loader: the common (server and client) mod entrypoint, key "main".
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
