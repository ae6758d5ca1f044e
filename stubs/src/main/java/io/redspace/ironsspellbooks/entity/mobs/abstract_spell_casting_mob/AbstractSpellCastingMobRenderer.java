// Stand-in for Iron's Spells's AbstractSpellCastingMobRenderer: SKELETON, members to be added.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

public abstract class AbstractSpellCastingMobRenderer extends software.bernie.geckolib.renderer.GeoEntityRenderer<io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob> {
}
