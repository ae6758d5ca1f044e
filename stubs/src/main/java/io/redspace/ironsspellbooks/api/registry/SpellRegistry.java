// Stand-in for Iron's Spells's SpellRegistry: the spell registry (irons_spellbooks ids), filled with a small plain spell set.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.spells.PlainSpells;
import io.redspace.ironsspellbooks.spells.ender.TeleportSpell;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Holds only none and these fifteen simplified spells, unlike Iron's Spells, whose registry holds
 * its full spell set with each spell's own cast logic.
 */
public class SpellRegistry {
    private static final ForgeRegistry<AbstractSpell> SPELLS = new ForgeRegistry<>(new ResourceLocation("irons_spellbooks", "spells"));
    public static final Supplier<IForgeRegistry<AbstractSpell>> REGISTRY = () -> SPELLS;

    private static final AbstractSpell NONE = register(new PlainSpells.NoneSpell());

    static {
        // Role coverage (CompanionSpellRoles): ENEMY, TARGET_ENEMY, ENEMY_CLOSE, IGNORE
        register(new PlainSpells.DamageSpell("fireball", CastType.LONG, 60, 25, 3, 0, 10.0F, 2.0F, 48.0D));
        register(new PlainSpells.DamageSpell("lightning_bolt", CastType.INSTANT, 0, 25, 10, 3, 6.0F, 1.0F, 48.0D));
        register(new PlainSpells.DamageSpell("fire_breath", CastType.CONTINUOUS, 100, 12, 10, 0, 1.0F, 0.5F, 8.0D));
        register(new PlainSpells.DamageSpell("wall_of_fire", CastType.CONTINUOUS, 100, 20, 10, 0, 1.0F, 0.5F, 16.0D));
        // SELF_HEAL, ALLY_HEAL
        register(new PlainSpells.HealSpell("heal", CastType.INSTANT, 0, 25, 10, 4.0F, 1.0F, true, 0.0D));
        register(new PlainSpells.HealSpell("blessing_of_life", CastType.INSTANT, 0, 10, 10, 5.0F, 1.0F, false, 0.0D));
        register(new PlainSpells.HealSpell("healing_circle", CastType.LONG, 40, 25, 10, 3.0F, 1.0F, false, 4.0D));
        // ALLY_BUFF, SELF_BUFF
        register(new PlainSpells.EffectSpell("haste", CastType.INSTANT, 0, 45, 4, MobEffectRegistry.HASTENED, 600, 200, false));
        register(new PlainSpells.EffectSpell("fortify", CastType.LONG, 40, 50, 10, MobEffectRegistry.FORTIFY, 2400, 0, false));
        register(new PlainSpells.EffectSpell("charge", CastType.INSTANT, 0, 40, 3, MobEffectRegistry.CHARGED, 600, 200, true));
        // SELF_ESCAPE
        register(new TeleportSpell());
        register(new PlainSpells.BurningDashSpell());
        // SUMMON, SUMMON_CONTROL, COUNTER
        register(new PlainSpells.SummonVexSpell());
        register(new PlainSpells.SacrificeSpell());
        register(new PlainSpells.CounterspellSpell());
    }

    private static AbstractSpell register(AbstractSpell spell) {
        SPELLS.register(spell.getSpellResource(), spell);
        return spell;
    }

    public static AbstractSpell none() {
        return NONE;
    }

    /** The registered spell, or none() for an unknown id. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : SPELLS.getValue(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) {
        return getSpell(id == null ? null : ResourceLocation.m_135820_(id));
    }
}
