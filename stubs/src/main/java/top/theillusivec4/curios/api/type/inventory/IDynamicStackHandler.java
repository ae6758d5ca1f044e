// Stand-in for Curios's IDynamicStackHandler: SKELETON, members to be added.
package top.theillusivec4.curios.api.type.inventory;

public interface IDynamicStackHandler extends net.minecraftforge.items.IItemHandlerModifiable {
}
