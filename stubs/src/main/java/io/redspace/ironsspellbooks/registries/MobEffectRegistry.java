// Stand-in for Iron's Spells's MobEffectRegistry: SKELETON, members to be added.
package io.redspace.ironsspellbooks.registries;

public class MobEffectRegistry {
}
