/*
 * GeckoLib model for the allied wizard: one shared geometry, one of three textures picked per
 * entity from config and wizard level, and an extra right-arm swing applied only when no other
 * animation is running.
 */
package org.lantenor.client;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.lantenor.Lantenor;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;

public class AlliedWizardModel extends AbstractSpellCastingMobModel {
    private static final ResourceLocation MODEL = new ResourceLocation(Lantenor.MODID, "geo/allied_wizard.geo.json");
    private static final ResourceLocation LEVEL_1_TEXTURE = new ResourceLocation(Lantenor.MODID, "textures/entity/allied_wizard.png");
    private static final ResourceLocation LEVEL_2_TEXTURE = new ResourceLocation(Lantenor.MODID, "textures/entity/allied_wizard_level_2.png");
    private static final ResourceLocation LEVEL_3_TEXTURE = new ResourceLocation(Lantenor.MODID, "textures/entity/allied_wizard_level_3.png");

    @Override
    public ResourceLocation getModelResource(AbstractSpellCastingMob animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AbstractSpellCastingMob animatable) {
        // The entity's own level counts only when level skins are on and the mob really is an
        // AlliedWizardEntity; otherwise every mob gets the configured fixed level.
        int level = (WizardGameplayConfig.LEVEL_SKINS_ENABLED.get() && animatable instanceof AlliedWizardEntity wizard)
                ? wizard.getWizardLevel()
                : WizardGameplayConfig.FIXED_SKIN_LEVEL.get();
        // Thresholds are checked from high to low, so a level of 5 gives the level 3 texture, and
        // a level of 1, 0 or a negative value falls through to the level 1 texture.
        if (level >= 3) {
            return LEVEL_3_TEXTURE;
        }
        if (level >= 2) {
            return LEVEL_2_TEXTURE;
        }
        return LEVEL_1_TEXTURE;
    }

    @Override
    public void setCustomAnimations(AbstractSpellCastingMob animatable, long instanceId, AnimationState<AbstractSpellCastingMob> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Skipped while another animation plays or when f_20913_ is zero or below, so the arm pose
        // below never overrides a cast.
        if (animatable.isAnimating() || animatable.f_20913_ <= 0) {
            return;
        }

        CoreGeoBone rightArm = getAnimationProcessor().getBone("right_arm");
        // A model file without a "right_arm" bone leaves the arm untouched.
        if (rightArm == null) {
            return;
        }

        float partialTick = animationState.getPartialTick();
        // The counter is reduced by the partial tick and divided by 10, so with f_20913_ at 6 and
        // a partial tick of 0.5, Mth.m_14179_ receives 0.55 along with 0 and PI.
        float swingProgress = Mth.m_14179_((animatable.f_20913_ - partialTick) / 10.0F, 0.0f, (float) Math.PI);
        rightArm.setRotX(swingProgress);
        // Y and Z are zeroed so only the X rotation is left on the arm.
        rightArm.setRotY(0.0f);
        rightArm.setRotZ(0.0f);
    }
}
