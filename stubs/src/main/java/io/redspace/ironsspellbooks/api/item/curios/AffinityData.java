// Stand-in for Iron's Spells's AffinityData: SKELETON, members to be added.
package io.redspace.ironsspellbooks.api.item.curios;

public class AffinityData {
}
