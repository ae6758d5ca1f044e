// Stand-in for Minecraft's LootContext: SKELETON, members to be added.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
