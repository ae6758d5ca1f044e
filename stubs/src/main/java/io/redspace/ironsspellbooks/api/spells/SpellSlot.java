// Stand-in for Iron's Spells's SpellSlot: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public class SpellSlot {
}
