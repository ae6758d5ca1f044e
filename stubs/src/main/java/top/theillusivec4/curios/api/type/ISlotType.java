// Stand-in for Curios's ISlotType: a curio slot type read from data; the menu reads its icon.
package top.theillusivec4.curios.api.type;

import net.minecraft.resources.ResourceLocation;

public interface ISlotType {
    ResourceLocation getIcon();
}
