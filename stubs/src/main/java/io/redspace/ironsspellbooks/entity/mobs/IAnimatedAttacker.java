// Stand-in for Iron's Spells's IAnimatedAttacker: a mob that plays attack animations by id.
package io.redspace.ironsspellbooks.entity.mobs;

public interface IAnimatedAttacker {
    void playAnimation(String animationId);
}
