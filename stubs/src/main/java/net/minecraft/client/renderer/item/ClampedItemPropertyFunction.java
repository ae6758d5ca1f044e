// Stand-in for Minecraft's ClampedItemPropertyFunction: an item model property computed from a stack, kept in [0, 1].
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float unclampedCall(ItemStack stack, Level level, LivingEntity entity, int seed);

    /** The value clamped to [0, 1]. */
    default float call(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return Math.max(0.0F, Math.min(1.0F, unclampedCall(stack, level, entity, seed)));
    }
}
