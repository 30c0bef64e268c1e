// Stand-in for Fabric Loader: the child-first game class loader that passes game and mod classes through Mixin.
package net.fabricmc.loader.launch;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "net.fabricmc.loader.launch.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire."
    };

    private final ClassLoader parent;
    private final LaunchMixinService service;
    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, LaunchMixinService service, IMixinTransformer transformer) {
        super("game", parent);
        this.parent = parent;
        this.service = service;
        this.transformer = transformer;
    }

    static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name)) return parent.loadClass(name);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (service.isInvalid(name)) throw new ClassNotFoundException(name + " is a mixin class");
                byte[] bytes = LaunchMixinService.readClass(parent, name);
                if (bytes == null) return parent.loadClass(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    public URL getResource(String name) {
        return parent.getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        return parent.getResources(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return parent.getResourceAsStream(name);
    }
}
