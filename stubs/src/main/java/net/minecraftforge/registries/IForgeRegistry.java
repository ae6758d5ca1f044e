// Stand-in for Forge's IForgeRegistry: id <-> value lookups of one registry.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The id a value is registered under, or null. */
    ResourceLocation getKey(V value);

    /** The value registered under an id, or null. */
    V getValue(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    boolean containsKey(ResourceLocation key);

    /** Host: adds one entry (vanilla holders and DeferredRegister use this). */
    void register(ResourceLocation id, V value);

    /** Host: this registry's name, e.g. minecraft:item. */
    ResourceLocation getRegistryName();
}
