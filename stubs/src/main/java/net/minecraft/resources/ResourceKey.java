// Stand-in for Minecraft's ResourceKey: names an entry of a registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final String registry;
    private final String location;

    private ResourceKey(String registry, String location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(String location) {
        return new ResourceKey<>("root", location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, String location) {
        return new ResourceKey<>(registry.location, location);
    }

    /**
     * Returns the bare string given at creation, with no namespace added; Minecraft returns a
     * ResourceLocation instead.
     */
    public String location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
