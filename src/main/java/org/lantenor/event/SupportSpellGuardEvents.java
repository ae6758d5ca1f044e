/*
 * Forge listeners that cancel heals and effects coming from an allied wizard's support spells. An
 * Iron's SpellHealEvent cast by a wizard, where AlliedWizardEntity.shouldCancelSupportHealing
 * agrees, is queued per thread with the target's UUID, the time value and the amount. The
 * LivingHealEvent that follows on the same thread consumes a matching entry and cancels the heal.
 * Entity-join and effect-added events are handed to AlliedWizardEntity helpers, which tag new
 * entities and undo blocked effects. Every listener uses HIGHEST priority.
 */
package org.lantenor.event;

import io.redspace.ironsspellbooks.api.events.SpellHealEvent;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lantenor.entity.AlliedWizardEntity;

/**
 * Cancels support heals and effects that Iron's creates from a support spell cast by an allied wizard.
 */
@Mod.EventBusSubscriber(modid = "lantenor", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SupportSpellGuardEvents {
    /**
     * Per-thread FIFO of heals waiting to be cancelled, so heals recorded on one thread are never
     * matched against heal events on another.
     */
    private static final ThreadLocal<Deque<PendingSpellHeal>> PENDING_SPELL_HEALS =
            ThreadLocal.withInitial(ArrayDeque::new);

    private SupportSpellGuardEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSpellHeal(SpellHealEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        LivingEntity caster = event.getEntity();
        LivingEntity target = event.getTargetEntity();
        if (caster instanceof AlliedWizardEntity wizard
                && AlliedWizardEntity.shouldCancelSupportHealing(wizard, target)) {
            // Only the heal is recorded here; cancellation happens later in onLivingHeal, once the
            // matching LivingHealEvent arrives.
            PENDING_SPELL_HEALS.get().addLast(new PendingSpellHeal(target.m_20148_(),
                    target.m_9236_().m_46467_(), event.getHealAmount()));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHeal(LivingHealEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        Deque<PendingSpellHeal> pendingHeals = PENDING_SPELL_HEALS.get();
        // Drops the thread-local when nothing is pending, so an empty deque does not stay attached
        // to the thread; withInitial creates a new one on the next get.
        if (pendingHeals.isEmpty()) {
            PENDING_SPELL_HEALS.remove();
            return;
        }

        LivingEntity target = event.getEntity();
        long gameTime = target.m_9236_().m_46467_();
        boolean cancel = false;
        Iterator<PendingSpellHeal> iterator = pendingHeals.iterator();
        while (iterator.hasNext()) {
            PendingSpellHeal pending = iterator.next();
            // An entry whose time is earlier than now is stale, because its heal never matched, so
            // it is discarded; an entry stored at 100 is removed when the current value is 101.
            if (pending.gameTime() < gameTime) {
                iterator.remove();
            } else if (pending.targetId().equals(target.m_20148_())
                    && pending.gameTime() == gameTime
                    && Math.abs(pending.amount() - event.getAmount()) < 0.001F) {
                iterator.remove();
                cancel = true;
                break;
            }
        }
        // Clears the thread-local once the scan has drained the queue.
        if (pendingHeals.isEmpty()) {
            PENDING_SPELL_HEALS.remove();
        }
        if (cancel) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Entities loaded from disk are skipped, so only newly added entities are passed to the
        // tagging helper.
        if (event.getLevel().f_46443_ || event.loadedFromDisk()) return;
        AlliedWizardEntity.tagCurrentSupportSpellSource(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        // Passes the old instance, the new instance and the source, so the helper can restore or
        // remove the effect.
        AlliedWizardEntity.undoBlockedSupportEffect(event.getEntity(), event.getOldEffectInstance(),
                event.getEffectInstance(), event.getEffectSource());
    }

    private record PendingSpellHeal(UUID targetId, long gameTime, float amount) {
    }
}
