/*
 * Lets WizardPotionSystem decide and perform potion throws. The start test defers to canUse,
 * m_8056_ makes a single tryUse call, and m_8045_ always returns false, so every activation ends
 * right after that one attempt.
 */
package org.lantenor.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.potion.WizardPotionSystem;

/**
 * 投掷药水 AI 目标。
 *
 * 是否投掷由 WizardPotionSystem 判断；每次启动只调用一次 tryUse，
 * canContinueToUse 始终为 false。
 */
public class WizardPotionThrowGoal extends Goal {
    private final AlliedWizardEntity wizard;

    public WizardPotionThrowGoal(AlliedWizardEntity wizard) {
        this.wizard = wizard;
        // 只占用 LOOK，不占用 MOVE
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return WizardPotionSystem.canUse(this.wizard);
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        WizardPotionSystem.tryUse(this.wizard);
    }
}
