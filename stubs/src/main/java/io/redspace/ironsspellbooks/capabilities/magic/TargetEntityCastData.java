// Stand-in for Iron's Spells's TargetEntityCastData: SKELETON, members to be added.
package io.redspace.ironsspellbooks.capabilities.magic;

public class TargetEntityCastData implements io.redspace.ironsspellbooks.api.spells.ICastData {
}
