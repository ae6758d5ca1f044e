package org.lantenor.summon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModItems;

/** J5: the summon staff starts a ritual that ends with an owned, registered wizard. */
class SummonRitualTest {
    @TempDir
    Path runDir;

    static String last(List<Component> log) {
        return log.get(log.size() - 1).getString();
    }

    static List<AlliedWizardEntity> wizards(TestWorld world) {
        return world.level.getAllEntities().stream()
                .filter(AlliedWizardEntity.class::isInstance).map(AlliedWizardEntity.class::cast).toList();
    }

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

        assertEquals(InteractionResult.CONSUME, player.useItemOn(InteractionHand.MAIN_HAND, clicked, Direction.UP));
        assertEquals("The summoning ritual has begun", last(player.getActionBarLog()));
        world.tick(10);
        List<ItemEntity> display = ritualItems(world);
        assertEquals(1, display.size());
        assertTrue(display.get(0).m_20186_() > 64.15D, "display staff rises");
        assertTrue(wizards(world).isEmpty());

        world.tick(40);
        List<AlliedWizardEntity> wizards = wizards(world);
        assertEquals(1, wizards.size());
        AlliedWizardEntity wizard = wizards.get(0);
        assertEquals(new BlockPos(3, 64, 3), wizard.m_20183_());
        assertEquals(player.m_20148_(), wizard.getOwnerUUID().orElseThrow());
        assertEquals(1, WizardOwnershipData.get(world.server).count(player.m_20148_()));
        assertEquals("An allied wizard answers your call", last(player.getActionBarLog()));
        assertTrue(ritualItems(world).isEmpty(), "display item removed");
        assertFalse(player.m_21120_(InteractionHand.MAIN_HAND).m_41619_(), "staff kept by default");
    }
}
