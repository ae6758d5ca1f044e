// Stand-in for Iron's Spells's AbstractSpellCastingMobModel: GeckoLib model base for casters, using Iron's casting animations.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSpellCastingMobModel extends software.bernie.geckolib.model.GeoModel<io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob> {
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("irons_spellbooks", "animations/casting_animations.json");

    @Override
    public ResourceLocation getAnimationResource(AbstractSpellCastingMob animatable) {
        return ANIMATIONS;
    }
}
