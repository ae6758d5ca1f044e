// Stand-in for GeckoLib's GeoEntityRenderer: per frame looks up the texture and runs the model's animations; draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends net.minecraft.world.entity.Entity & software.bernie.geckolib.core.animatable.GeoAnimatable> extends net.minecraft.client.renderer.entity.EntityRenderer<T> {
    protected final GeoModel<T> model;
    private ResourceLocation lastTexture;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** Host: the texture the last frame used. */
    public ResourceLocation getLastTexture() {
        return this.lastTexture;
    }

    /** render entry point: the entity must be of this renderer's type. */
    @Override
    @SuppressWarnings("unchecked")
    public void m_7392_(net.minecraft.world.entity.Entity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        render((T) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        try {
            // Only the texture is looked up and the animations are run; no geometry is drawn and
            // the buffers and light are unused, whereas GeckoLib renders the model.
            this.lastTexture = this.model.getTextureResource(entity);
            AnimationState<T> state = new AnimationState<>(partialTick, entity.f_19797_ + partialTick);
            this.model.handleAnimations(entity, entity.m_19879_(), state);
        } finally {
            poseStack.m_85849_();
        }
    }
}
