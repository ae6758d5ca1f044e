// Stand-in for Iron's Spells's SpellRegistry: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.registry;

public class SpellRegistry {
}
