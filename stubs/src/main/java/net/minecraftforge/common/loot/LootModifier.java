// Stand-in for Forge's LootModifier: SKELETON, members to be added.
package net.minecraftforge.common.loot;

public abstract class LootModifier implements net.minecraftforge.common.loot.IGlobalLootModifier {
}
