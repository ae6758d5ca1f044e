// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Collections.unmodifiableMap(new LinkedHashMap<>(baseValues));
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Attribute -> base value, in the order they were added. */
    public Map<Attribute, Double> getBaseValues() {
        return baseValues;
    }

    /** Collects attributes and base values; a later add of the same attribute replaces the base. */
    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();
        private boolean built;

        public Builder m_22268_(Attribute attribute, double baseValue) {
            if (built) {
                throw new UnsupportedOperationException("Tried to change value for default attribute instance");
            }
            baseValues.put(attribute, baseValue);
            return this;
        }

        /** Adds the attribute with its default value. */
        public Builder add(Attribute attribute) {
            return m_22268_(attribute, attribute.getDefaultValue());
        }

        public AttributeSupplier m_22265_() {
            built = true;
            return new AttributeSupplier(baseValues);
        }
    }
}
