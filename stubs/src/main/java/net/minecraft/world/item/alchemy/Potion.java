// Stand-in for Minecraft's Potion: a named list of effect instances.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) {
        this.effects = List.of(effects);
    }

    /** Host: the effects of this potion. */
    public List<MobEffectInstance> getEffects() {
        return this.effects;
    }

    /** hasInstantEffects */
    public boolean m_43491_() {
        for (MobEffectInstance effect : this.effects) {
            if (effect.m_19544_().m_8093_()) {
                return true;
            }
        }
        return false;
    }
}
