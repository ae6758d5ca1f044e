// Stand-in for Forge's LivingDeathEvent: SKELETON, members to be added.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends net.minecraftforge.event.entity.living.LivingEvent {
}
