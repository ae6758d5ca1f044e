// Stand-in for Iron's Spells's AbstractSpellCastingMobRenderer: GeckoLib entity renderer base for casters (draws nothing here).
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.model.GeoModel;

public abstract class AbstractSpellCastingMobRenderer extends software.bernie.geckolib.renderer.GeoEntityRenderer<io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob> {
    public AbstractSpellCastingMobRenderer(EntityRendererProvider.Context context, GeoModel<AbstractSpellCastingMob> model) {
        super(context, model);
    }
}
