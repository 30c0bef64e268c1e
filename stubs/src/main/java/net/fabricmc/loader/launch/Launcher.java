// Stand-in for Fabric Loader: the launcher that boots Mixin and runs the game through the game class loader.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;

public final class Launcher {
    private static GameClassLoader gameLoader;

    private Launcher() {
    }

    /** Boots Mixin for {@code side} ("server" or "client") once per JVM and returns the game class loader. */
    public static synchronized ClassLoader boot(String side) {
        if (gameLoader == null) {
            try {
                ClassLoader parent = Launcher.class.getClassLoader();
                MixinBootstrap.init();
                MixinEnvironment.getDefaultEnvironment().setSide(
                        "client".equals(side) ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
                Enumeration<URL> mods = parent.getResources("fabric.mod.json");
                while (mods.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonArray configs = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins");
                        if (configs != null) {
                            for (JsonElement config : configs) Mixins.addConfiguration(config.getAsString());
                        }
                    }
                }
                Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
                gotoPhase.setAccessible(true);
                gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
                gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
                LaunchMixinService service = (LaunchMixinService) MixinService.getService();
                gameLoader = new GameClassLoader(parent, service, service.createTransformer());
                service.setLoader(gameLoader);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot boot Mixin", e);
            }
        }
        Thread.currentThread().setContextClassLoader(gameLoader);
        return gameLoader;
    }

    /** {@code args[0]} is "server" or "client"; the remaining args go to the game's main. */
    public static void main(String[] args) throws Throwable {
        if (args.length == 0 || !(args[0].equals("server") || args[0].equals("client"))) {
            throw new IllegalArgumentException("usage: Launcher server|client [args...]");
        }
        ClassLoader loader = boot(args[0]);
        String main = args[0].equals("server") ? "net.minecraft.server.Main" : "net.minecraft.client.main.Main";
        Method method = Class.forName(main, false, loader).getMethod("main", String[].class);
        try {
            method.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
