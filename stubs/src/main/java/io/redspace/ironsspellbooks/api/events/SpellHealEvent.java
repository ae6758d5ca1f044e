// Stand-in for Iron's Spells's SpellHealEvent: posted before a spell heals; entity = caster, plus target and amount.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.LivingEntity;

public class SpellHealEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    private final LivingEntity targetEntity;
    private final float healAmount;

    public SpellHealEvent(LivingEntity castingEntity, LivingEntity targetEntity, float healAmount) {
        super(castingEntity);
        this.targetEntity = targetEntity;
        this.healAmount = healAmount;
    }

    public LivingEntity getTargetEntity() {
        return this.targetEntity;
    }

    public float getHealAmount() {
        return this.healAmount;
    }
}
