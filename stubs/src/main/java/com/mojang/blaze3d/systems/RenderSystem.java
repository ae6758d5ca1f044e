// Stand-in for Minecraft's RenderSystem: SKELETON, members to be added.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
