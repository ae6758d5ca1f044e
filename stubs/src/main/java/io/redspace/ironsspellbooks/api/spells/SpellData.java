// Stand-in for Iron's Spells's SpellData: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public class SpellData {
}
