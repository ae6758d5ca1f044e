// Stand-in for Iron's Spells's ICastData: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
}
