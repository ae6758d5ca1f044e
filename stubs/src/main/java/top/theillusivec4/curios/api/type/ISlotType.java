// Stand-in for Curios's ISlotType: a curio slot type read from data (identifier, size, icon).
package top.theillusivec4.curios.api.type;

import net.minecraft.resources.ResourceLocation;

public interface ISlotType {
    String getIdentifier();

    ResourceLocation getIcon();

    int getSize();
}
