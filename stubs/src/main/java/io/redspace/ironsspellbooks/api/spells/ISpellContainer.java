// Stand-in for Iron's Spells's ISpellContainer: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public interface ISpellContainer {
}
