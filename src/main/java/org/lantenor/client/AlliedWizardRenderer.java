/*
 * Renderer for the allied wizard that reuses the spell-casting mob renderer with the custom model,
 * and marks the span of each render call through a static flag on AlliedWizardEntity.
 */
package org.lantenor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import org.lantenor.entity.AlliedWizardEntity;

public class AlliedWizardRenderer extends AbstractSpellCastingMobRenderer {
    public AlliedWizardRenderer(EntityRendererProvider.Context context) {
        super(context, new AlliedWizardModel());
    }

    @Override
    public void render(AbstractSpellCastingMob entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // The flag is set only while the parent render runs; the finally block clears it even if
        // rendering throws, so later code never sees it left on.
        AlliedWizardEntity.setArmorVisibilityRenderPass(true);
        try {
            super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
        } finally {
            AlliedWizardEntity.setArmorVisibilityRenderPass(false);
        }
    }

    /**
     * Takes a plain Entity and casts it before delegating; ClientModEvents binds this renderer to
     * ALLIED_WIZARD, so the cast holds for the entities it receives.
     */
    public void m_7392_(Entity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        render((AbstractSpellCastingMob) entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
