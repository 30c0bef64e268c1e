// Stand-in for Fabric Loader: the loader facade (config directory and entrypoints read from fabric.mod.json).
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> invokedKeys = Collections.synchronizedSet(new HashSet<>());

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The directory named by system property {@code fabric.configDir}, else {@code ./config}; created if missing. */
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        Path path = (dir != null ? Path.of(dir) : Path.of("config")).toAbsolutePath();
        try {
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Instantiates, in order, every class listed under {@code key} in every fabric.mod.json on the class path. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        ClassLoader loader = FabricLoader.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                JsonObject entrypoints = json.getAsJsonObject("entrypoints");
                JsonArray names = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
                if (names == null) continue;
                for (JsonElement name : names) {
                    Class<?> cls = Class.forName(name.getAsString(), true, loader);
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create entrypoint for key " + key, e);
        }
        return result;
    }

    /** Calls {@code action} on every entrypoint of {@code key}; a key runs at most once per JVM. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> action) {
        if (!invokedKeys.add(key)) return;
        getEntrypoints(key, type).forEach(action);
    }
}
