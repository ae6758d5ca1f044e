// Stand-in for Iron's Spells's AbstractSpell: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public abstract class AbstractSpell {
}
