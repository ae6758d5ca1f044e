// Stand-in for Minecraft's EntityRenderer: base of entity renderers; m_7392_ is the render entry point.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

public abstract class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * render: one entity for a frame; the base draws nothing. It takes a plain Entity (the erased
     * form) so that subclasses may declare m_7392_(Entity, ...) as the mod's renderer does.
     */
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }
}
