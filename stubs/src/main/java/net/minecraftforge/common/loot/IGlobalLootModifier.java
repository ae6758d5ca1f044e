// Stand-in for Forge's IGlobalLootModifier: SKELETON, members to be added.
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
