// Stand-in for Fabric Loader: the client-only mod entrypoint, key "client".
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
