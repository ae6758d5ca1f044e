// Stand-in for Iron's Spells's CastType: how a spell is cast (at once, after a cast time, or pulsing during it).
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS
}
