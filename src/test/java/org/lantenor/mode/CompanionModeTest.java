/*
 * Checks how each companion mode moves a wizard. Following walks to the owner, teleports when the
 * owner is far and wanders close by. Staying returns to its spot, guarding returns to its centre
 * and patrols inside a radius, and wandering roams at a fixed height. Each test builds its own
 * world through wizardInMode, which picks the mode by pressing menu button 100 a set number of
 * times. The test then moves the owner or the wizard and ticks the world while checking distances.
 */
package org.lantenor.mode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;

/** J15: each companion mode moves the wizard through its goals and the mode movement. */
class CompanionModeTest {
    /**
     * The temp directory is shared, but each test builds a new world on it in wizardInMode.
     */
    @TempDir
    static Path runDir;

    private TestWorld w;
    private ServerPlayer owner;

    /** Owner beside the wizard opens its inventory and cycles the mode {@code presses} times. */
    private AlliedWizardEntity wizardInMode(double x, double z, int presses, CompanionMode expected) {
        w = new TestWorld(runDir);
        owner = w.player("Alice");
        owner.m_6021_(x + 2, 64, z);
        AlliedWizardEntity wizard = w.wizard(owner, x, 64, z);
        owner.interactOn(wizard, InteractionHand.MAIN_HAND);
        for (int i = 0; i < presses; i++) {
            owner.pressMenuButton(100);
        }
        owner.closeMenu();
        assertEquals(expected, wizard.getCompanionMode());
        return wizard;
    }

    /**
     * Distance over x and z only, so height changes do not count.
     */
    private static double flatDistance(AlliedWizardEntity wizard, double x, double z) {
        return Math.hypot(wizard.m_20185_() - x, wizard.m_20189_() - z);
    }

    @Test
    void followingWalksToOwnerTeleportsWhenFarAndIdlesNearby() {
        AlliedWizardEntity wizard = wizardInMode(0.5, 0.5, 0, CompanionMode.FOLLOWING);
        // The owner is 17 blocks away; after 100 ticks the wizard must be within 8 but more than
        // 1, so it walked up and stopped short.
        owner.m_6021_(17.5, 64, 0.5);
        w.tick(100);
        double near = Math.sqrt(wizard.m_20280_(owner));
        assertTrue(near <= 8.0 && near > 1.0, "walked to the owner, stopped near: " + near);

        // At 200 blocks the wizard gets only 20 ticks, so ending within 4.5 of the owner means it
        // teleported.
        owner.m_6021_(200.5, 64, 0.5);
        w.tick(20);
        assertTrue(Math.sqrt(wizard.m_20280_(owner)) < 4.5, "teleported beside the owner: " + wizard.m_20182_());

        Vec3 before = wizard.m_20182_();
        double farthest = 0;
        boolean moved = false;
        // Thirty rounds of 10 ticks, 300 in all; the wizard must move more than the 1.0 threshold
        // from where it stood yet never be 9 or more from the owner.
        for (int i = 0; i < 30; i++) {
            w.tick(10);
            moved |= wizard.m_20182_().m_82557_(before) > 1.0;
            farthest = Math.max(farthest, Math.sqrt(wizard.m_20280_(owner)));
        }
        assertTrue(moved, "idle wander moves the wizard near its owner");
        assertTrue(farthest < 9.0, "idle wander stays near the owner: " + farthest);
    }

    @Test
    void stayingHoldsItsSpotAndWalksBack() {
        AlliedWizardEntity wizard = wizardInMode(5.5, 5.5, 1, CompanionMode.STAYING);
        // With the owner 75 blocks away, ending near 5.5 cannot come from being near the owner;
        // the wizard is first pushed 7 blocks from its spot.
        owner.m_6021_(80.5, 64, 5.5);
        wizard.m_6021_(12.5, 64, 5.5);
        w.tick(80);
        assertTrue(flatDistance(wizard, 5.5, 5.5) <= 2.0, "back at its spot: " + wizard.m_20182_());
    }

    @Test
    void guardingReturnsToCentreAndPatrolsInsideRadius() {
        AlliedWizardEntity wizard = wizardInMode(0.5, 30.5, 2, CompanionMode.GUARDING);
        owner.m_6021_(80.5, 64, 0.5);
        // Pushed 30 blocks from the guard centre at (0.5, 30.5); 120 ticks must bring it back
        // within 16.
        wizard.m_6021_(30.5, 64, 30.5);
        w.tick(120);
        assertTrue(flatDistance(wizard, 0.5, 30.5) <= 16.0, "back inside the guard radius: " + wizard.m_20182_());

        Vec3 before = wizard.m_20182_();
        boolean moved = false;
        // Forty rounds of 10 ticks, each checked against the tighter 13.5 patrol limit, and it
        // must move at least once.
        for (int i = 0; i < 40; i++) {
            w.tick(10);
            moved |= wizard.m_20182_().m_82557_(before) > 1.0;
            assertTrue(flatDistance(wizard, 0.5, 30.5) <= 13.5, "patrols within the patrol radius: " + wizard.m_20182_());
        }
        assertTrue(moved, "patrols");
    }

    @Test
    void wanderingRoamsToFreeSpots() {
        AlliedWizardEntity wizard = wizardInMode(-30.5, 0.5, 3, CompanionMode.WANDERING);
        owner.m_6021_(80.5, 64, 0.5);
        Vec3 start = wizard.m_20182_();
        double farthest = 0;
        for (int i = 0; i < 40; i++) {
            w.tick(10);
            farthest = Math.max(farthest, Math.sqrt(wizard.m_20182_().m_82557_(start)));
            // The height must stay at 64 within 1.0E-6 on every check.
            assertEquals(64.0, wizard.m_20186_(), 1.0E-6);
        }
        // After 400 ticks the farthest point reached must be more than 1.5 from the start.
        assertTrue(farthest > 1.5, "wandered from " + start + ", at most " + farthest);
    }
}
