// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, created from its AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    /** One instance per attribute of the supplier (at its base value), plus the attributes every entity gets. */
    public AttributeMap(AttributeSupplier supplier) {
        for (Map.Entry<Attribute, Double> entry : supplier.getBaseValues().entrySet()) {
            AttributeInstance instance = new AttributeInstance(entry.getKey());
            instance.m_22100_(entry.getValue());
            instances.put(entry.getKey(), instance);
        }
        for (Attribute attribute : DefaultAttributes.getAttributesForAllEntities()) {
            instances.computeIfAbsent(attribute, AttributeInstance::new);
        }
    }

    /** The instance, or null when the entity does not have this attribute. */
    public AttributeInstance getInstance(Attribute attribute) {
        return instances.get(attribute);
    }
}
