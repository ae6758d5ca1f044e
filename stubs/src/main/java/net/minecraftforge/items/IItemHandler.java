// Stand-in for Forge's IItemHandler: SKELETON, members to be added.
package net.minecraftforge.items;

public interface IItemHandler {
}
