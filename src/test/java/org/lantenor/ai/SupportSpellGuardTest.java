/*
 * Checks that the wizard's support spells never end up helping a non-ally. It reuses
 * SpellCastingRolesTest as a fixture by building an instance and giving it this class's run
 * directory. One test lets an area heal land on the owner while a hurt stranger stands nearby, and
 * the stranger must keep 10 health. The other two let a fortify cast start at an allied wizard,
 * hand that ally to a stranger mid-cast, and check that the buff is undone, with any earlier
 * fortify on the ally surviving.
 */
package org.lantenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;

/** J18: a support spell of the wizard that lands on a non-ally is cancelled or undone. */
class SupportSpellGuardTest {
    @TempDir
    Path runDir;

    /** Ticks until the caster has started its support cast at the ally; then the ally goes to a stranger. */
    static AlliedWizardEntity castAtAllyTurnedStranger(SpellCastingRolesTest roles, AlliedWizardEntity caster) {
        WizardGameplayConfig.ENABLE_PERSONAL_HEALING_POTION.set(false); // the hurt ally would drink instead
        // The ally stands 2 blocks past the caster along x (4.5 against 2.5).
        AlliedWizardEntity ally = roles.world.wizard(roles.owner, 4.5, 64, 0.5);
        roles.world.tick(1);
        // The ally drops to 10 health, so it is a support target by the time the caster chooses.
        ally.m_21153_(10.0F);
        // Polls one tick at a time, up to 150 ticks, and stops as soon as the cast starts. The
        // ownership change below therefore lands mid-cast, before the spell resolves.
        for (int i = 0; i < 150 && !caster.isCasting(); i++) {
            roles.world.tick(1);
        }
        assertTrue(caster.isCasting());
        ServerPlayer stranger = roles.world.player("Stranger");
        // A new owner turns the ally into a non-ally while the spell is still in flight.
        ally.setOwner(stranger);
        return ally;
    }

    @Test
    void areaHealOnTheOwnerIsCancelledForTheNonAllyBesideIt() {
        SpellCastingRolesTest roles = new SpellCastingRolesTest();
        roles.runDir = this.runDir;
        AlliedWizardEntity caster = roles.caster("healing_circle");
        WizardGameplayConfig.ENABLE_PERSONAL_HEALING_POTION.set(false);
        ServerPlayer stranger = roles.world.player("Stranger");
        roles.owner.m_21153_(10.0F);
        stranger.m_21153_(10.0F);
        // Ticks until the first healing_circle finishes, capped at 200; get(0) below throws if
        // none did.
        for (int i = 0; i < 200 && SpellCastingRolesTest.casts(caster, "healing_circle").isEmpty(); i++) {
            roles.world.tick(1);
        }
        assertEquals(roles.owner, SpellCastingRolesTest.casts(caster, "healing_circle").get(0).target());
        assertTrue(roles.owner.m_21223_() > 10.0F);
        // The stranger stays at exactly 10, so none of the circle's healing reached it.
        assertEquals(10.0F, stranger.m_21223_());
    }

    @Test
    void buffLandingOnANonAllyIsUndoneAndItsOldEffectKept() {
        SpellCastingRolesTest roles = new SpellCastingRolesTest();
        roles.runDir = this.runDir;
        AlliedWizardEntity caster = roles.caster("fortify");
        // The owner already carries a long 2000-tick fortify, and the assertion below checks that
        // the cast then went to the ally instead.
        roles.owner.m_7292_(new MobEffectInstance(MobEffectRegistry.FORTIFY.get(), 2000, 0));
        AlliedWizardEntity ally = castAtAllyTurnedStranger(roles, caster);
        // The old fortify is applied after the cast began and lasts 100 ticks. After 45 more ticks
        // its remaining time must be under 100, which shows the new buff was removed and not
        // merged into a longer one.
        ally.m_7292_(new MobEffectInstance(MobEffectRegistry.FORTIFY.get(), 100, 0));
        roles.world.tick(45);
        assertEquals(ally, SpellCastingRolesTest.casts(caster, "fortify").get(0).target());
        assertTrue(ally.m_21124_(MobEffectRegistry.FORTIFY.get()).m_19557_() < 100, "only the old 100-tick fortify is left");
    }

    @Test
    void freshBuffLandingOnANonAllyIsUndone() {
        SpellCastingRolesTest roles = new SpellCastingRolesTest();
        roles.runDir = this.runDir;
        AlliedWizardEntity caster = roles.caster("fortify");
        roles.owner.m_7292_(new MobEffectInstance(MobEffectRegistry.FORTIFY.get(), 2000, 0));
        AlliedWizardEntity ally = castAtAllyTurnedStranger(roles, caster);
        roles.world.tick(60);
        // With no earlier fortify on the ally, undoing the buff leaves no fortify effect at all.
        assertNull(ally.m_21124_(MobEffectRegistry.FORTIFY.get()));
    }
}
