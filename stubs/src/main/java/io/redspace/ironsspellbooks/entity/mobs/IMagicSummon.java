// Stand-in for Iron's Spells's IMagicSummon: a mob summoned by a spell, which knows its summoner.
package io.redspace.ironsspellbooks.entity.mobs;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    @Nullable
    Entity getSummoner();
}
