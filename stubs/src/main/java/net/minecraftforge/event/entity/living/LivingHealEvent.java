// Stand-in for Forge's LivingHealEvent: posted before a heal; listeners may cancel it.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingHealEvent extends net.minecraftforge.event.entity.living.LivingEvent {
    /**
     * Forge's event also has setAmount.
     */
    private final float amount;

    public LivingHealEvent(LivingEntity entity, float amount) {
        super(entity);
        this.amount = amount;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public float getAmount() {
        return amount;
    }
}
