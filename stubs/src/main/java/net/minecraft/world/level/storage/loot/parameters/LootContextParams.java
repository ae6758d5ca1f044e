// Stand-in for Minecraft's LootContextParams: SKELETON, members to be added.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
