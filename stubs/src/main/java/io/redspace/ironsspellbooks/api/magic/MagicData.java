// Stand-in for Iron's Spells's MagicData: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.magic;

public class MagicData {
}
