// Stand-in for Forge's IItemHandlerModifiable: SKELETON, members to be added.
package net.minecraftforge.items;

public interface IItemHandlerModifiable extends net.minecraftforge.items.IItemHandler {
}
