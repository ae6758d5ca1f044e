/*
 * Entry point of the mod, built by Forge once at load: it attaches the mod's registries and config
 * listeners to the mod event bus, sends command registration to the global Forge bus, and
 * registers one common config spec under a fixed file name.
 */
package org.lantenor;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.lantenor.command.LanteNorCommands;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.registry.ModCreativeTabs;
import org.lantenor.registry.ModEntities;
import org.lantenor.registry.ModItems;
import org.lantenor.registry.ModLootModifiers;
import org.lantenor.registry.ModMenuTypes;

@Mod(Lantenor.MODID)
public class Lantenor {
    public static final String MODID = "lantenor";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Lantenor() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The registries receive the mod bus here, inside the constructor, so their entries exist
        // before the registry events on that bus fire.
        ModEntities.register(modEventBus);
        ModItems.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeTabs.register(modEventBus);

        // Load and reload of the config arrive on the mod bus, not the global bus.
        modEventBus.addListener(WizardGameplayConfig::onConfigLoad);
        modEventBus.addListener(WizardGameplayConfig::onConfigReload);
        MinecraftForge.EVENT_BUS.addListener(LanteNorCommands::register);

        // COMMON type, so the one TOML file is used on both client and server.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                WizardGameplayConfig.SPEC,
                "lantenor-common.toml"
        );
    }
}
