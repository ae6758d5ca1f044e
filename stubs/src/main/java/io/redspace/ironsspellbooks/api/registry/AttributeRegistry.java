// Stand-in for Iron's Spells's AttributeRegistry: Iron's attributes, registered as irons_spellbooks ids and given to every entity.
package io.redspace.ironsspellbooks.api.registry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers six plain, unbounded attributes, unlike Iron's Spells, whose attributes are ranged
 * with a minimum and maximum and include per-school power and resist attributes.
 */
public class AttributeRegistry {
    public static final Supplier<Attribute> MAX_MANA = register("max_mana", 100.0D);
    public static final Supplier<Attribute> SPELL_POWER = register("spell_power", 1.0D);
    public static final Supplier<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0D);
    public static final Supplier<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1.0D);

    static {
        register("mana_regen", 1.0D);
        register("spell_resist", 1.0D);
    }

    private static Supplier<Attribute> register(String name, double defaultValue) {
        Attribute attribute = new IronsAttribute("attribute.irons_spellbooks." + name, defaultValue);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation("irons_spellbooks", name), attribute);
        DefaultAttributes.addToAll(attribute);
        return () -> attribute;
    }

    private static final class IronsAttribute extends Attribute {
        private IronsAttribute(String descriptionId, double defaultValue) {
            super(descriptionId, defaultValue);
        }
    }
}
