/*
 * Forge listeners that connect server ticks and damage to the carrier state. Once every 20 server
 * ticks, in the END phase, WizardOwnershipData maintains the carrier force-loads. Each
 * LivingHurtEvent marks combat through WizardCarrierItem on the victim and on a living attacker,
 * provided each is a player or an allied wizard.
 */
package org.lantenor.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.item.WizardCarrierItem;

/**
 * Central tick and damage bridge for carrier-scoped persistent state.
 */
@Mod.EventBusSubscriber(modid = "lantenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WizardCarrierEvents {
    private WizardCarrierEvents() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checking only the END phase keeps this to once per tick, and the modulo limits it to
        // counter values 0, 20, 40 and so on.
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 20 == 0) {
            WizardOwnershipData.get(event.getServer()).maintainCarrierForceLoads(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        markCombatIfTracked(event.getEntity());
        // m_7639_ may give a non-living entity or none at all; the instanceof test skips both, so
        // only the victim is marked.
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker) markCombatIfTracked(livingAttacker);
    }

    private static void markCombatIfTracked(LivingEntity entity) {
        // All other entity types are ignored, so combat is tracked only for players and wizards.
        if (entity instanceof Player || entity instanceof AlliedWizardEntity) {
            WizardCarrierItem.markCombat(entity);
        }
    }
}
