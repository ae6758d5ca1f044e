// Stand-in for Forge's ItemStackHandler: SKELETON, members to be added.
package net.minecraftforge.items;

public class ItemStackHandler implements net.minecraftforge.items.IItemHandlerModifiable {
}
