/*
 * Checks that a wizard spawned with no owner answers a right-click with the not-yours message
 * while claiming is off. Once the config flag is on, the wizard goes to the first player who
 * clicks it and is counted once in the server's ownership data. A later click by another player is
 * refused and leaves the owner unchanged.
 */
package org.lantenor.summon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;

/** J7: right-clicking an ownerless wizard claims it when the config allows; others get not_owner. */
class ClaimWizardTest {
    @TempDir
    Path runDir;

    @Test
    void firstPlayerClaimsOwnerlessWizardOnlyWhenAllowed() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = world.player("alice");
        ServerPlayer bob = world.player("bob");
        // The null owner gives an ownerless wizard, which the hasOwner check below relies on.
        AlliedWizardEntity wizard = world.wizard(null, 2.5D, 64.0D, 0.5D);

        alice.interactOn(wizard, InteractionHand.MAIN_HAND);
        assertEquals("This wizard is not yours", alice.getActionBarLog().get(0).getString());
        assertFalse(wizard.hasOwner(), "claiming is off by default");

        WizardGameplayConfig.OWNERLESS_WIZARD_CAN_BE_CLAIMED.set(true);
        assertEquals(InteractionResult.CONSUME, alice.interactOn(wizard, InteractionHand.MAIN_HAND));
        assertEquals(alice.m_20148_(), wizard.getOwnerUUID().orElseThrow());
        assertEquals(1, WizardOwnershipData.get(world.server).count(alice.m_20148_()));

        // Index 0 is read because this is Bob's first interaction, so his log holds only this
        // refusal.
        bob.interactOn(wizard, InteractionHand.MAIN_HAND);
        assertEquals("This wizard is not yours", bob.getActionBarLog().get(0).getString());
        assertEquals(alice.m_20148_(), wizard.getOwnerUUID().orElseThrow());
    }
}
