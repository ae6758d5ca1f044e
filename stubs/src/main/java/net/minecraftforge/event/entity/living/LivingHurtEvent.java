// Stand-in for Forge's LivingHurtEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
