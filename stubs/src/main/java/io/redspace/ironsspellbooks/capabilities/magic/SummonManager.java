// Stand-in for Iron's Spells's SummonManager: SKELETON, members to be added.
package io.redspace.ironsspellbooks.capabilities.magic;

public class SummonManager {
}
