// Stand-in for Minecraft's PoseStack: SKELETON, members to be added.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
