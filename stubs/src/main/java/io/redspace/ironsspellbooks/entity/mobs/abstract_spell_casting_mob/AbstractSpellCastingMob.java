// Stand-in for Iron's Spells's AbstractSpellCastingMob: SKELETON, members to be added.
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

public abstract class AbstractSpellCastingMob extends net.minecraft.world.entity.PathfinderMob implements software.bernie.geckolib.animatable.GeoEntity {
}
