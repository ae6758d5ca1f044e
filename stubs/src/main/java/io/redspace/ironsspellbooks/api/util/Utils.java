// Stand-in for Iron's Spells's Utils: the soft cap curve Iron's applies to its reduction attributes.
package io.redspace.ironsspellbooks.api.util;

public class Utils {
    /** Identity up to 1.75, then bends toward 2 without reaching it. */
    public static double softCapFormula(double x) {
        return x <= 1.75D ? x : 2.0D - 1.0D / (16.0D * (x - 1.5D));
    }
}
