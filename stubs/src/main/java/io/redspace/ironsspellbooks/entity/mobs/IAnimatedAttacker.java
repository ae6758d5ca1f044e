// Stand-in for Iron's Spells's IAnimatedAttacker: SKELETON, members to be added.
package io.redspace.ironsspellbooks.entity.mobs;

public interface IAnimatedAttacker {
}
