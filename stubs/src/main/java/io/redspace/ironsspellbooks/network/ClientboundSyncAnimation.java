// Stand-in for Iron's Spells's ClientboundSyncAnimation: SKELETON, members to be added.
package io.redspace.ironsspellbooks.network;

public class ClientboundSyncAnimation {
}
