// Stand-in for Forge's IForgeRegistry: SKELETON, members to be added.
package net.minecraftforge.registries;

public interface IForgeRegistry<V> {
}
