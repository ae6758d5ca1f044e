// Stand-in for Minecraft's RangedAttribute: an attribute whose value is clamped to [min, max].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        if (minValue > maxValue) {
            throw new IllegalArgumentException("Minimum value cannot be bigger than maximum value!");
        }
        // Minecraft gives separate messages for a default below min or above max; this stub uses
        // one.
        if (defaultValue < minValue || defaultValue > maxValue) {
            throw new IllegalArgumentException("Default value must lie between minimum and maximum value!");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        if (Double.isNaN(value)) {
            return minValue;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
