// Stand-in for Iron's Spells's IMagicSummon: SKELETON, members to be added.
package io.redspace.ironsspellbooks.entity.mobs;

public interface IMagicSummon {
}
