// Stand-in for Minecraft's SynchedEntityData: SKELETON, members to be added.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
