// Stand-in for Iron's Spells's CastType: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
}
