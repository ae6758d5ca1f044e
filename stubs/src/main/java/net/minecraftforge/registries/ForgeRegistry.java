// Stand-in for Forge's ForgeRegistry: an insertion-ordered id -> value map with reverse lookup.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation registryName;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation registryName) {
        this.registryName = registryName;
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return value == null ? null : byValue.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        // An unknown id gives null here, whereas Forge's defaulted registries, such as items and
        // blocks, give their default entry (air) instead.
        return key == null ? null : byId.get(key);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key);
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (id == null || value == null) {
            throw new IllegalArgumentException("Null id or value registered in " + registryName);
        }
        V existing = byId.get(id);
        if (existing != null && existing != value) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registryName);
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public ResourceLocation getRegistryName() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + registryName + ", " + byId.size() + " entries]";
    }
}
