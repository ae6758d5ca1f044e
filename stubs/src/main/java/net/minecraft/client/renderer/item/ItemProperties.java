// Stand-in for Minecraft's ItemProperties: keeps the model properties registered per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
    }

    /** Host: the property's clamped value for a stack held by no entity; throws if it was never registered. */
    public static float get(Item item, ResourceLocation name, ItemStack stack) {
        ClampedItemPropertyFunction property = PROPERTIES.getOrDefault(item, Map.of()).get(name);
        if (property == null) {
            throw new IllegalArgumentException("No item property " + name + " registered for " + item);
        }
        return property.call(stack, null, null, 0);
    }
}
