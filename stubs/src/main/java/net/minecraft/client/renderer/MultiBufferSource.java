// Stand-in for Minecraft's MultiBufferSource: the render buffers handed to renderers (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
