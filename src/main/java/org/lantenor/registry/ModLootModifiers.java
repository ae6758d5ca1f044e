/*
 * Registers the codec that reads the fire boss sigil global loot modifier from data files, using a
 * private deferred register reached only through register and the FIRE_BOSS_SIGIL handle.
 */
package org.lantenor.registry;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.lantenor.loot.FireBossSigilLootModifier;

public final class ModLootModifiers {
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "lantenor");

    /**
     * The id lantenor:fire_boss_sigil is the type name that global loot modifier JSON files
     * must use to select this codec.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> FIRE_BOSS_SIGIL =
            SERIALIZERS.register("fire_boss_sigil", () -> FireBossSigilLootModifier.CODEC);

    /**
     * The class holds only static registry state and is not meant to be instantiated.
     */
    private ModLootModifiers() {
    }

    /**
     * Attaches the serializer register to the mod bus; without it the codec id stays unknown to
     * loot modifier data.
     */
    public static void register(IEventBus eventBus) {
        SERIALIZERS.register(eventBus);
    }
}
