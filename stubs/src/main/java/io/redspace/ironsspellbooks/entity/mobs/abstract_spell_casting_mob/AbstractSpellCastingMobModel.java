// Stand-in for Iron's Spells's AbstractSpellCastingMobModel: SKELETON, members to be added.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

public abstract class AbstractSpellCastingMobModel extends software.bernie.geckolib.model.GeoModel<io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob> {
}
