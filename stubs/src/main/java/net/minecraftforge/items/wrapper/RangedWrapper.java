// Stand-in for Forge's RangedWrapper: SKELETON, members to be added.
package net.minecraftforge.items.wrapper;

public class RangedWrapper implements net.minecraftforge.items.IItemHandlerModifiable {
}
