// Stand-in for Curios's ICuriosHelper: reads the curio attribute modifiers an item carries.
package top.theillusivec4.curios.api.type.util;

import com.google.common.collect.Multimap;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICuriosHelper {
    /** The modifiers the stack gives while worn in the slot; {@code uuid} seeds ids for entries that name none. */
    Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack);
}
