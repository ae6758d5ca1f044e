// Stand-in for Forge's IGlobalLootModifier: changes the loot of every roll it applies to.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

public interface IGlobalLootModifier {
    /** Returns the (possibly changed) loot for this roll. */
    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The codec this modifier is decoded with (registered under its JSON "type"). */
    Codec<? extends IGlobalLootModifier> codec();
}
