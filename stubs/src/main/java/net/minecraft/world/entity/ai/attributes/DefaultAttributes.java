// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each entity type (filled by EntityAttributeCreationEvent).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    private static final List<Attribute> FOR_ALL_ENTITIES = new ArrayList<>();
    private static AttributeSupplier livingDefaults;

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The type's supplier, or the plain living-entity defaults when none was put. */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = type == null ? null : SUPPLIERS.get(type);
        return supplier != null ? supplier : livingDefaults();
    }

    /** A builder with the attributes every living entity has: max health, knockback resistance, movement speed, armor, toughness. */
    public static AttributeSupplier.Builder livingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.f_22276_)
                .add(Attributes.f_22278_)
                .add(Attributes.f_22279_)
                .add(Attributes.f_22284_)
                .add(Attributes.f_22285_);
    }

    /**
     * Adds an attribute (at its default value) to every entity's AttributeMap, as a mod does for all
     * living entity types (Iron's Spells' spell power, cooldown reduction, ...).
     */
    public static synchronized void addToAll(Attribute attribute) {
        if (!FOR_ALL_ENTITIES.contains(attribute)) {
            FOR_ALL_ENTITIES.add(attribute);
        }
    }

    static synchronized List<Attribute> getAttributesForAllEntities() {
        return new ArrayList<>(FOR_ALL_ENTITIES);
    }

    private static synchronized AttributeSupplier livingDefaults() {
        if (livingDefaults == null) {
            livingDefaults = livingAttributes().m_22265_();
        }
        return livingDefaults;
    }
}
