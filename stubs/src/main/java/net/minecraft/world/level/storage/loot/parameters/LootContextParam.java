// Stand-in for Minecraft's LootContextParam: SKELETON, members to be added.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
}
