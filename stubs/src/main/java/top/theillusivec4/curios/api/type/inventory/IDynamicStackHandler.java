// Stand-in for Curios's IDynamicStackHandler: the item handler holding one slot type's curio stacks.
package top.theillusivec4.curios.api.type.inventory;

public interface IDynamicStackHandler extends net.minecraftforge.items.IItemHandlerModifiable {
}
