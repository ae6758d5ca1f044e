package org.lantenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.entity.AlliedWizardEntity;

/** J18: a support spell of the wizard that lands on a non-ally is cancelled or undone. */
class SupportSpellGuardTest {
    @TempDir
    Path runDir;

    /** Ticks until the caster has started its support cast at the ally; then the ally goes to a stranger. */
    static AlliedWizardEntity castAtAllyTurnedStranger(SpellCastingRolesTest roles, AlliedWizardEntity caster) {
        AlliedWizardEntity ally = roles.world.wizard(roles.owner, 4.5, 64, 0.5);
        roles.world.tick(1);
        ally.m_21153_(10.0F);
        for (int i = 0; i < 150 && !caster.isCasting(); i++) {
            roles.world.tick(1);
        }
        assertTrue(caster.isCasting());
        ServerPlayer stranger = roles.world.player("Stranger");
        ally.setOwner(stranger);
        return ally;
    }

    @Test
    void healLandingOnANonAllyIsCancelled() {
        SpellCastingRolesTest roles = new SpellCastingRolesTest();
        roles.runDir = this.runDir;
        AlliedWizardEntity caster = roles.caster("blessing_of_life");
        AlliedWizardEntity ally = castAtAllyTurnedStranger(roles, caster);
        roles.world.tick(2);
        assertEquals(ally, SpellCastingRolesTest.casts(caster, "blessing_of_life").get(0).target());
        assertEquals(10.0F, ally.m_21223_());
    }

    @Test
    void buffLandingOnANonAllyIsUndoneAndItsOldEffectKept() {
        SpellCastingRolesTest roles = new SpellCastingRolesTest();
        roles.runDir = this.runDir;
        AlliedWizardEntity caster = roles.caster("haste");
        roles.owner.m_7292_(new MobEffectInstance(MobEffectRegistry.HASTENED.get(), 2000, 0));
        AlliedWizardEntity ally = castAtAllyTurnedStranger(roles, caster);
        ally.m_7292_(new MobEffectInstance(MobEffectRegistry.HASTENED.get(), 30, 0));
        roles.world.tick(2);
        assertEquals(ally, SpellCastingRolesTest.casts(caster, "haste").get(0).target());
        assertTrue(ally.m_21124_(MobEffectRegistry.HASTENED.get()).m_19557_() < 30, "only the old 30-tick haste is left");
    }
}
