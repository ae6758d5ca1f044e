// Stand-in for Iron's Spells's Utils: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.util;

public class Utils {
}
