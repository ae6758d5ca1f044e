// Stand-in for Minecraft's MultiBufferSource: SKELETON, members to be added.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
