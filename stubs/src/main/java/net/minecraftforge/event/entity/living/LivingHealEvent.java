// Stand-in for Forge's LivingHealEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity.living;

public class LivingHealEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
