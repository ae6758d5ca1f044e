// Stand-in for Minecraft's MobEffect: an effect kind with category, colour, per-tick/instant action and attribute modifiers.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() {
        return category;
    }

    public int getColor() {
        return color;
    }

    /** True for effects that act once (instant health, instant damage, saturation). */
    public boolean m_8093_() {
        return false;
    }

    /** Whether {@link #applyEffectTick} runs on this tick of an instance with the given remaining duration. */
    public boolean isDurationEffectTick(int duration, int amplifier) {
        return false;
    }

    /** The effect's action on one of its ticks; nothing for most effects. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {
    }

    /**
     * Applies the effect at once, scaled by {@code health} (splash distance factor 0..1).
     * {@code source} is the direct cause (e.g. the thrown potion), {@code indirect} its owner; both may be null.
     */
    public void m_19461_(Entity source, Entity indirect, LivingEntity target, int amplifier, double health) {
        applyEffectTick(target, amplifier);
    }

    /** Declares an attribute modifier this effect applies while active; its amount scales with amplifier + 1. */
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), getClass().getSimpleName(), amount, operation));
        return this;
    }

    /** Applies this effect's modifiers to the entity's attributes (called when an instance starts or changes). */
    public void addAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = attributes.getInstance(entry.getKey());
            if (instance != null) {
                AttributeModifier template = entry.getValue();
                instance.m_22120_(template.m_22209_());
                instance.m_22118_(new AttributeModifier(template.m_22209_(), getDescriptionId() + " " + amplifier,
                        template.m_22218_() * (amplifier + 1), template.m_22217_()));
            }
        }
    }

    /** Removes this effect's modifiers from the entity's attributes (called when an instance ends). */
    public void removeAttributeModifiers(LivingEntity entity, AttributeMap attributes, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> entry : attributeModifiers.entrySet()) {
            AttributeInstance instance = attributes.getInstance(entry.getKey());
            if (instance != null) {
                instance.m_22120_(entry.getValue().m_22209_());
            }
        }
    }

    /** "effect.namespace.path" from the registry id. */
    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        // Minecraft gives effect.unregistered_sadface for an unregistered effect; this stub gives
        // effect.unregistered.
        return key == null ? "effect.unregistered" : "effect." + key.toString().replace(':', '.');
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }
}
