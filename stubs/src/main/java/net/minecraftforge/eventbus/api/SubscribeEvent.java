// Stand-in for Forge's SubscribeEvent: SKELETON, members to be added.
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
