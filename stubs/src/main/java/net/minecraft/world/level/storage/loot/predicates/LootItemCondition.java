// Stand-in for Minecraft's LootItemCondition: a test on a loot context that gates a loot modifier.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition extends java.util.function.Predicate<net.minecraft.world.level.storage.loot.LootContext> {
}
