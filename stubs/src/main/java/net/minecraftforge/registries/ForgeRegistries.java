// Stand-in for Forge's ForgeRegistries: the game registries, created by name on first use.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    /**
     * byName creates an empty registry for any name on first use, so every registry here starts
     * with no entries; Forge builds its registries at startup, already holding the vanilla
     * entries.
     */
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new ConcurrentHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = byName(new ResourceLocation("block"));
    public static final IForgeRegistry<Item> ITEMS = byName(new ResourceLocation("item"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = byName(new ResourceLocation("entity_type"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = byName(new ResourceLocation("mob_effect"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = byName(new ResourceLocation("attribute"));
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = byName(new ResourceLocation("menu"));
    public static final IForgeRegistry<Potion> POTIONS = byName(new ResourceLocation("potion"));

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "global_loot_modifier_serializers"));

        private Keys() {
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> ForgeRegistry<V> byName(ResourceLocation name) {
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(name, ForgeRegistry::new);
    }

    /** Host: the registry for any registry key (creating it on first use). */
    public static <V> ForgeRegistry<V> byKey(ResourceKey<?> registryKey) {
        return byName(registryKey.m_135782_());
    }
}
