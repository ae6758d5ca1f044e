// Stand-in for Minecraft's PortalInfo: SKELETON, members to be added.
package net.minecraft.world.level.portal;

public class PortalInfo {
}
