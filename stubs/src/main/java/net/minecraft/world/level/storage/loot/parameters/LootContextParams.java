// Stand-in for Minecraft's LootContextParams: the loot context keys the mod reads.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class LootContextParams {
    /** THIS_ENTITY: the entity whose loot is rolled (e.g. the one that died). */
    public static final LootContextParam<Entity> f_81455_ = new LootContextParam<>(new ResourceLocation("this_entity"));
    /** Host (KILLER_ENTITY): the entity that killed it, if any. */
    public static final LootContextParam<Entity> KILLER_ENTITY = new LootContextParam<>(new ResourceLocation("killer_entity"));
}
