// Stand-in for Forge's MobEffectEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity.living;

public abstract class MobEffectEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
