/*
 * Keeps WizardOwnershipData in line with where wizards are. When a wizard joins a ServerLevel, its
 * owner UUID, its own UUID, the level key and its position are recorded. When it dies in a
 * ServerLevel, its record is removed. In both cases a missing owner is passed as null, and the
 * data class decides how to handle it.
 */
package org.lantenor.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;

/**
 * Keeps the ownership data in sync with the wizard's presence in the world.
 */
@Mod.EventBusSubscriber(modid = "lantenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WizardOwnershipEvents {
    private WizardOwnershipEvents() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Levels that are not a ServerLevel are skipped, since the data lookup needs the
        // ServerLevel's m_7654_.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (event.getEntity() instanceof AlliedWizardEntity wizard) {
            // The position is recorded on every join, so a wizard moved between levels or reloaded
            // updates its stored location and chunk.
            WizardOwnershipData.get(serverLevel.m_7654_()).updateLocationAndChunk(serverLevel.m_7654_(),
                    wizard.getOwnerUUID().orElse(null), wizard.m_20148_(), serverLevel.m_46472_(),
                    wizard.m_20183_());
        }
    }

    @SubscribeEvent
    public static void onWizardDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AlliedWizardEntity wizard)) return;
        // A death in a level that is not a ServerLevel leaves the ownership data unchanged.
        if (!(wizard.m_9236_() instanceof ServerLevel serverLevel)) return;
        WizardOwnershipData.get(serverLevel.m_7654_()).unregister(serverLevel.m_7654_(),
                wizard.getOwnerUUID().orElse(null), wizard.m_20148_());
    }
}
