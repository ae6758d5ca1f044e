/*
 * Drives the summon staff through a test world: a use on a block starts a ritual that shows a
 * floating ritual item. After enough ticks, a wizard appears above the clicked block, owned by and
 * registered to the user. Other cases check refusals that happen before any ritual starts: an
 * owner already at the wizard limit, or an owner just hurt. They also check what becomes of a
 * consumed staff on a second use, on a blocked spawn spot and on server stop. The helpers scan the
 * level's entities or a player's inventory, so each assertion sees the current state.
 */
package org.lantenor.summon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModItems;

/** J5: the summon staff starts a ritual that ends with an owned, registered wizard. */
class SummonRitualTest {
    @TempDir
    Path runDir;

    /**
     * Newest entry of the log; an empty log makes get(-1) throw IndexOutOfBoundsException.
     */
    static String last(List<Component> log) {
        return log.get(log.size() - 1).getString();
    }

    static List<AlliedWizardEntity> wizards(TestWorld world) {
        return world.level.getAllEntities().stream()
                .filter(AlliedWizardEntity.class::isInstance).map(AlliedWizardEntity.class::cast).toList();
    }

    /**
     * Counts only item entities whose persistent data carries the LanteNorRitualItem flag and for
     * which m_213877_() is false, so ordinary drops never count.
     */
    static List<ItemEntity> ritualItems(TestWorld world) {
        return world.level.getAllEntities().stream().filter(ItemEntity.class::isInstance)
                .map(ItemEntity.class::cast)
                .filter(e -> !e.m_213877_() && e.getPersistentData().m_128471_("LanteNorRitualItem")).toList();
    }

    @Test
    void staffRitualSummonsOwnedRegisteredWizard() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer player = world.player("alice");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get()));
        BlockPos clicked = new BlockPos(3, 63, 3);

        // Clicking the UP face of (3,63,3) targets the block above it, which is where the wizard
        // is expected later.
        assertEquals(InteractionResult.CONSUME, player.useItemOn(InteractionHand.MAIN_HAND, clicked, Direction.UP));
        assertEquals("The summoning ritual has begun", last(player.getActionBarLog()));
        world.tick(10);
        List<ItemEntity> display = ritualItems(world);
        assertEquals(1, display.size());
        // The threshold sits 0.15 above the top face of the clicked block: y 63, so the top is at
        // 64.0.
        assertTrue(display.get(0).m_20186_() > 64.15D, "display staff rises");
        assertTrue(wizards(world).isEmpty());

        // Ten plus forty makes 50 ticks in all, so the wizard appears somewhere between tick 11
        // and tick 50.
        world.tick(40);
        List<AlliedWizardEntity> wizards = wizards(world);
        assertEquals(1, wizards.size());
        AlliedWizardEntity wizard = wizards.get(0);
        // The clicked block moved one step up: (3,63,3) becomes (3,64,3).
        assertEquals(new BlockPos(3, 64, 3), wizard.m_20183_());
        assertEquals(player.m_20148_(), wizard.getOwnerUUID().orElseThrow());
        assertEquals(1, WizardOwnershipData.get(world.server).count(player.m_20148_()));
        assertEquals("An allied wizard answers your call", last(player.getActionBarLog()));
        assertTrue(ritualItems(world).isEmpty(), "display item removed");
    }

    /**
     * Counts slots holding the staff, not stack sizes, so a stack of two in one slot counts once.
     */
    static int staffs(ServerPlayer player) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.SUMMON_WIZARD_STAFF.get())) {
                count++;
            }
        }
        return count;
    }

    static ServerPlayer withStaff(TestWorld world, String name) {
        ServerPlayer player = world.player(name);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get()));
        return player;
    }

    @Test
    void limitAndCombatLockRefuseBeforeAnyRitual() {
        TestWorld world = new TestWorld(runDir);
        ServerPlayer alice = withStaff(world, "alice");
        // Alice already owns one wizard, and the listing below reports a limit of 1, so her next
        // use must fail.
        world.wizard(alice, 10.5D, 64.0D, -7.5D);
        assertEquals(InteractionResult.FAIL, alice.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, 63, 3), Direction.UP));
        List<Component> chat = alice.getChatLog();
        assertEquals("You already have 1 of 1 wizards:", chat.get(chat.size() - 2).getString());
        // The listed position is the spawn position rounded down: 10.5 gives 10 and -7.5 gives -8.
        assertEquals("1. Allied Wizard — Overworld X:10 Y:64 Z:-8", last(chat));

        ServerPlayer carol = withStaff(world, "carol");
        world.tick(5);
        // The one-point m_6469_ call on carol is what puts her in the state that the following
        // refusal names as combat.
        carol.m_6469_(carol.m_269291_().m_269264_(), 1.0F);
        assertEquals(InteractionResult.FAIL, carol.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, 63, 3), Direction.UP));
        assertEquals("You cannot recall a wizard while in combat", last(carol.getActionBarLog()));
        // Sixty ticks outlast the 50 that a ritual needed in the first test. No ritual item and
        // still only alice's wizard therefore show that neither refused use started a ritual.
        world.tick(60);
        assertTrue(ritualItems(world).isEmpty());
        assertEquals(1, wizards(world).size());
    }

    @Test
    void activeRitualBlockedSpotAndServerStopKeepConsumedStaff() {
        WizardGameplayConfig.CONSUME_SUMMON_ITEM.set(true);
        // With the cooldown at 0, the second use below can be refused only because a ritual is
        // already active.
        WizardGameplayConfig.SUMMON_STAFF_COOLDOWN_TICKS.set(0);
        TestWorld world = new TestWorld(runDir);
        ServerPlayer bob = withStaff(world, "bob");
        assertEquals(InteractionResult.CONSUME, bob.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(5, 63, 5), Direction.UP));
        assertEquals(0, staffs(bob), "staff consumed");
        // A fresh staff in hand gives the second use an item, so the refusal tested is the
        // active-ritual one.
        bob.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get()));
        assertEquals(InteractionResult.FAIL, bob.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(8, 63, 8), Direction.UP));
        assertEquals("A summoning ritual is already active", last(bob.getActionBarLog()));

        // The wizard would appear at (5,64,5), one above the clicked block; stone at y 65 leaves
        // it no room there.
        world.level.setBlock(new BlockPos(5, 65, 5), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        world.tick(50);
        assertEquals("There is no room for the wizard there", last(bob.getActionBarLog()));
        // Two staffs: the one handed over before the refused use, plus the refunded consumed one.
        assertEquals(2, staffs(bob), "consumed staff refunded");
        assertTrue(wizards(world).isEmpty());
        assertEquals(0, WizardOwnershipData.get(world.server).count(bob.m_20148_()));

        ServerPlayer carol = withStaff(world, "carol");
        carol.useItemOn(InteractionHand.MAIN_HAND, new BlockPos(-5, 63, 5), Direction.UP);
        assertEquals(0, staffs(carol));
        // Stopping the server while carol's ritual is pending must refund her consumed staff and
        // remove its display item.
        world.server.stop();
        assertEquals(1, staffs(carol), "pending ritual refunded on stop");
        assertTrue(ritualItems(world).isEmpty());
    }
}
