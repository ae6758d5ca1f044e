/*
 * Exercises the wizard carrier item end to end. It covers binding by sneak-interacting with a
 * wizard, the bound item's name, recall by using the item on a block, chunk forcing around the
 * carried wizard, unbinding by sneak-use, and the recall's error messages. Each step is checked
 * through the last action-bar message the player got, the wizard's position and level, the
 * ownership data's carrier flag and the forced-chunk state. The second test also walks the timed
 * paths: the combat lock, the recharge, and the carrier's lease running out once it leaves the
 * inventory.
 */
package org.lantenor.carrier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionMode;
import org.lantenor.item.WizardCarrierItem;
import org.lantenor.registry.ModItems;

/** J14: the wizard carrier binds, recalls across dimensions, keeps the chunk loaded, unbinds and expires. */
class WizardCarrierTest {
    /**
     * Static, so both tests share one temporary run directory.
     */
    @TempDir
    static Path runDir;

    /**
     * Returns the newest action-bar message; it throws if the player has received none.
     */
    private static String lastMessage(ServerPlayer player) {
        List<Component> log = player.getActionBarLog();
        return log.get(log.size() - 1).getString();
    }

    /**
     * Binding needs the carrier in the main hand while sneaking. Sneaking is cleared afterwards so
     * later interactions are plain ones.
     */
    private static void bind(ServerPlayer player, AlliedWizardEntity wizard) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WIZARD_CARRIER.get()));
        player.setShiftKeyDown(true);
        player.interactOn(wizard, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }

    @Test
    void bindRecallFromNetherHoldChunkAndUnbind() {
        TestWorld w = new TestWorld(runDir);
        ServerLevel nether = w.server.m_129880_(Level.f_46429_);
        ServerPlayer alice = w.player("Alice");
        AlliedWizardEntity wizard = w.wizard(alice, 100.5, 64, 100.5);
        // An empty teleporter moves the wizard into the level held in nether, so the recall below
        // has to cross levels.
        wizard.changeDimension(nether, new net.minecraftforge.common.util.ITeleporter() { });
        WizardOwnershipData data = WizardOwnershipData.get(w.server);

        bind(alice, wizard);
        ItemStack held = alice.m_21205_();
        assertTrue(WizardCarrierItem.isBound(held));
        assertTrue(held.m_41720_().m_5812_(held));
        assertEquals("Wizard Carrier (Bound)", held.getHoverName().getString());
        assertTrue(data.isCarrierBound(wizard.m_20148_()));
        assertTrue(lastMessage(alice).startsWith("Carrier bound to"), lastMessage(alice));

        w.tick(20);
        // The wizard sits at x and z 100.5, and floor(100.5 / 16) is 6, so chunk (6, 6) of that
        // level must be forced while the carrier is bound.
        assertTrue(ForgeChunkManager.isChunkForced(nether, 6, 6), "wizard's chunk forced while carried");

        // Recall onto a stone floor at (3, 63, 0) with fire on the face block: the wizard lands beside it.
        w.level.setBlock(new BlockPos(3, 64, 0), Blocks.f_50083_.defaultBlockState());
        // The wizard gets a target first, so the null check after recall shows that recall clears
        // it.
        wizard.m_6710_(alice);
        // The block placed above the clicked face takes the spot, so the wizard is set down next
        // to it at (2, 64, -1).
        alice.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(3, 63, 0), Direction.UP);
        assertEquals("Wizard recalled", lastMessage(alice));
        assertSame(w.level, wizard.m_9236_());
        assertEquals(new BlockPos(2, 64, -1), wizard.m_20183_());
        assertNull(wizard.m_5448_());
        // Recall also puts the carrier item on cooldown for the player.
        assertTrue(alice.m_36335_().m_41519_(ModItems.WIZARD_CARRIER.get()));
        // The forced chunk follows the wizard: z -1 lies in chunk -1 because floor(-1 / 16) is -1,
        // and the old chunk is released.
        assertTrue(ForgeChunkManager.isChunkForced(w.level, 0, -1));
        assertFalse(ForgeChunkManager.isChunkForced(nether, 6, 6));

        w.tick(200);
        alice.setShiftKeyDown(true);
        alice.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Carrier unbound", lastMessage(alice));
        assertNull(alice.m_21205_().m_41783_());
        assertFalse(data.isCarrierBound(wizard.m_20148_()));
        // Once unbound, no chunk in that level is still forced.
        assertTrue(ForgeChunkManager.getForcedChunks(w.level).isEmpty());
    }

    @Test
    void recallErrorsAndStaleCarrierExpiry() {
        TestWorld w = new TestWorld(runDir);
        ServerPlayer alice = w.player("Alice");
        ServerPlayer bob = w.player("Bob");
        AlliedWizardEntity wizard = w.wizard(alice, 40.5, 64, 0.5);
        // STAYING keeps the wizard at x 40, so a refused recall can be seen from its unchanged
        // position.
        wizard.setCompanionMode(CompanionMode.STAYING);
        BlockPos floor = new BlockPos(0, 63, 3);
        bind(alice, wizard);
        ItemStack carrier = alice.m_21205_();
        w.tick(20);

        // Bob holds a copy of Alice's bound carrier, and the recall refuses him because the wizard
        // belongs to Alice.
        bob.m_21008_(InteractionHand.MAIN_HAND, carrier.m_41777_());
        bob.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        assertEquals("That wizard is not yours", lastMessage(bob));
        bob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // A floating lava block leaves no floor to stand on anywhere near it.
        BlockPos lava = new BlockPos(0, 100, 0);
        w.level.setBlock(lava, Blocks.f_49991_.defaultBlockState());
        alice.useItemOn(InteractionHand.MAIN_HAND, lava, Direction.UP);
        assertEquals("There is no room for the wizard there", lastMessage(alice));

        // Bitten by a zombie two ticks ago: the recall waits out carrier_combat_lock_ticks (100).
        WizardGameplayConfig.CARRIER_COMBAT_LOCK_TICKS.set(100);
        alice.m_6469_(alice.m_269291_().m_269333_(EntityType.f_20501_.m_20615_(w.level)), 1.0F);
        w.tick(2);
        alice.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        assertEquals("You cannot recall a wizard while in combat", lastMessage(alice));
        assertEquals(new BlockPos(40, 64, 0), wizard.m_20183_());
        // 110 more ticks make 112 since the hit, past the 100-tick lock, so the next recall
        // succeeds.
        w.tick(110);

        alice.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        assertEquals("Wizard recalled", lastMessage(alice));
        // Binding a second carrier resets the item cooldown; the player's teleport cooldown still holds.
        bind(alice, wizard);
        w.tick(20);
        alice.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        assertEquals("The carrier is still recharging", lastMessage(alice));

        // The carrier leaves the inventory: its lease runs out and the chunk is released.
        assertTrue(ForgeChunkManager.isChunkForced(w.level, 0, 0));
        // Emptying the hand removes the only carrier. The 6040 ticks (302 seconds at 20 per
        // second) are the wait allowed for the lease to lapse and the chunk to be released.
        alice.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        w.tick(6040);
        WizardOwnershipData data = WizardOwnershipData.get(w.server);
        assertFalse(data.isCarrierBound(wizard.m_20148_()));
        assertTrue(ForgeChunkManager.getForcedChunks(w.level).isEmpty());

        // After the wizard is removed, the stale carrier reports it missing instead of recalling.
        wizard.m_146870_();
        w.tick(1);
        alice.m_21008_(InteractionHand.MAIN_HAND, carrier);
        alice.useItemOn(InteractionHand.MAIN_HAND, floor, Direction.UP);
        assertEquals("The bound wizard could not be found", lastMessage(alice));
    }
}
