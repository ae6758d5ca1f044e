// Stand-in for Iron's Spells's ICastData: marker for extra data a caster attaches to its current cast.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
}
