/*
 * Checks how a wizard's aggression mode picks targets, in a test world with wizards owned by one
 * player, zombies at set distances and a summoned vex. The first test lets four modes tick side by
 * side and compares each wizard's target with what its mode should choose. The second scripts hits
 * among the owner, zombies and wizards, and ticks between them so the targeting can react. The
 * static helpers are shared with the spell-casting tests, which place their zombies through them.
 */
package org.lantenor.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;

/** J16: the aggression modes choose targets; allies are never targeted and their damage is ignored. */
class AggressionTargetingTest {
    /**
     * Not static, so each test gets a fresh temporary run directory.
     */
    @TempDir
    Path runDir;

    /**
     * Puts a zombie at height 64 over the given x and z and returns it, so tests can compare it
     * with a wizard's target or read its health.
     */
    static Zombie zombie(TestWorld world, double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(world.level);
        zombie.m_7678_(x, 64, z, 0.0F, 0.0F);
        world.level.m_7967_(zombie);
        return zombie;
    }

    /**
     * All wizards stand at y 64 and z 0.5 and differ only in x, so their spacing along x decides
     * who is nearest to whom.
     */
    static AlliedWizardEntity wizard(TestWorld world, ServerPlayer owner, double x, CompanionAggressionMode mode) {
        AlliedWizardEntity wizard = world.wizard(owner, x, 64, 0.5);
        wizard.setAggressionMode(mode);
        return wizard;
    }

    /**
     * Deals 1.0 damage with a source built from the attacker. The tests use it both to start
     * retaliation and to show that hits from allies are ignored.
     */
    static void hit(LivingEntity victim, LivingEntity attacker) {
        victim.m_6469_(victim.m_269291_().m_269333_(attacker), 1.0F);
    }

    @Test
    void eachModeChoosesItsTargetsAndNeverAnAlly() {
        TestWorld world = new TestWorld(this.runDir);
        ServerPlayer owner = world.player("Owner");
        ServerPlayer stranger = world.player("Stranger");
        // With the stranger at (0.5, 64, 5.5), the raid wizard at x -0.5 has it about 5.1 blocks
        // away and the zombie about 10.05. The vex is only 1 block away and the other wizards 2,
        // but those are allies.
        stranger.m_6021_(0.5, 64, 5.5);
        AlliedWizardEntity passive = wizard(world, owner, 1.5, CompanionAggressionMode.PASSIVE);
        AlliedWizardEntity neutral = wizard(world, owner, 2.5, CompanionAggressionMode.NEUTRAL);
        AlliedWizardEntity aggressive = wizard(world, owner, 3.5, CompanionAggressionMode.AGGRESSIVE);
        AlliedWizardEntity raid = wizard(world, owner, -0.5, CompanionAggressionMode.RAID);
        // The vex's summoner is the neutral wizard, which makes it an ally the raid wizard must
        // skip even though it is the closest entity.
        EntityRegistry.SummonedVex vex = EntityRegistry.SUMMONED_VEX.m_20615_(world.level);
        vex.m_7678_(-1.5, 64, 0.5, 0.0F, 0.0F);
        vex.setSummoner(neutral);
        world.level.m_7967_(vex);
        Zombie zombie = zombie(world, 0.5, 10.5);
        // Twenty-five ticks give the target selection time to run before any target is read.
        world.tick(25);
        // Nobody has been hurt yet, so neither the passive nor the neutral wizard has a reason to
        // pick a target.
        assertNull(passive.m_5448_());
        assertNull(neutral.m_5448_());
        assertEquals(zombie, aggressive.m_5448_(), "aggressive takes the visible hostile, not the stranger");
        assertEquals(stranger, raid.m_5448_(), "raid takes the nearest non-ally, not the owner, wizards or summon");
    }

    @Test
    void neutralDefendsTheOwnerPassiveOnlyItselfAndAlliesCannotHurt() {
        TestWorld world = new TestWorld(this.runDir);
        ServerPlayer owner = world.player("Owner");
        AlliedWizardEntity passive = wizard(world, owner, 1.5, CompanionAggressionMode.PASSIVE);
        AlliedWizardEntity neutral = wizard(world, owner, 2.5, CompanionAggressionMode.NEUTRAL);
        Zombie attacker = zombie(world, 0.5, 6.5);
        Zombie victim = zombie(world, 6.5, 0.5);
        // Two ticks let the new entities settle before the owner is hit.
        world.tick(2);
        hit(owner, attacker);
        world.tick(3);
        assertEquals(attacker, neutral.m_5448_(), "neutral targets what hurt the owner");
        assertNull(passive.m_5448_());

        // The first zombie is removed, so the next target the neutral wizard takes can only come
        // from the owner's own attack.
        attacker.m_146870_();
        // The owner now hits the second zombie, and after 12 ticks the neutral wizard should have
        // adopted the owner's target.
        hit(victim, owner);
        world.tick(12);
        assertEquals(victim, neutral.m_5448_(), "neutral takes the owner's target");

        // Health is read before the two allied hits, so the equality shows that neither hit did
        // any damage.
        float health = passive.m_21223_();
        hit(passive, owner);
        hit(passive, neutral);
        assertEquals(health, passive.m_21223_(), "damage from the owner and a fellow wizard is ignored");
        // Three more ticks confirm that the ignored hits also left the passive wizard without a
        // target.
        world.tick(3);
        assertNull(passive.m_5448_());
        // A hit from the zombie does count: health drops and the passive wizard turns on its
        // attacker.
        hit(passive, victim);
        world.tick(3);
        assertTrue(passive.m_21223_() < health);
        assertEquals(victim, passive.m_5448_(), "passive defends itself");
    }
}
