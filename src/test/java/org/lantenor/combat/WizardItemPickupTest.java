/*
 * Checks how the wizard collects dropped items in each pickup mode. Items are dropped near or away
 * from a wizard standing at (5.5, 64, 0.5). After some ticks the tests check whether each item
 * entity is gone and which slot holds the item. Once a bag upgrade fills its slot, the bag takes
 * items ahead of the wizard's own storage. The last test also covers the starting mode, the item
 * blacklist and which storage slot is filled first.
 */
package org.lantenor.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionItemPickupMode;
import org.lantenor.entity.CompanionMode;
import org.lantenor.registry.ModItems;

/** J21: the wizard collects dropped items by its pickup mode, into the bag first, then storage. */
class WizardItemPickupTest {
    @TempDir
    Path runDir;

    /**
     * Places a one-item stack at height 64 over the given x and z and adds it to the level.
     */
    private static ItemEntity drop(TestWorld world, double x, double z, Item item) {
        ItemEntity entity = new ItemEntity(world.level, x, 64, z, new ItemStack(item));
        entity.m_20256_(Vec3.f_82478_);
        world.level.m_7967_(entity);
        return entity;
    }

    @Test
    void nearbyFillsTheBagFirstThenStorage() {
        TestWorld world = new TestWorld(this.runDir);
        AlliedWizardEntity wizard = world.wizard(world.player("Owner"), 5.5, 64, 0.5);
        // The last argument false makes this a real insert rather than a simulated one, so the
        // wizard actually has a bag.
        wizard.getWizardInventory().insertItem(AlliedWizardEntity.BAG_UPGRADE_SLOT, new ItemStack(ModItems.BAG_UPGRADE.get()), false);
        wizard.setItemPickupMode(CompanionItemPickupMode.NEARBY);
        // The sword lands half a block from the wizard along z (1.0 − 0.5).
        ItemEntity first = drop(world, 5.5, 1.0, Items.DIAMOND_SWORD);
        world.tick(20);
        assertTrue(first.m_213877_());
        assertSame(Items.DIAMOND_SWORD, wizard.getBagInventory().getStackInSlot(0).m_41720_());
        // Storage slot 0 stays empty because the bag took the sword first.
        assertTrue(wizard.getWizardInventory().getStackInSlot(0).m_41619_());

        // Filling every bag slot after 0 leaves the bag with no room. Swords do not stack, so the
        // second diamond sword has to go to storage slot 0.
        for (int slot = 1; slot < AlliedWizardEntity.BAG_SLOT_COUNT; slot++) {
            wizard.getBagInventory().insertItem(slot, new ItemStack(Items.IRON_SWORD), false);
        }
        ItemEntity second = drop(world, 5.5, 1.0, Items.DIAMOND_SWORD);
        world.tick(20);
        assertTrue(second.m_213877_());
        assertSame(Items.DIAMOND_SWORD, wizard.getWizardInventory().getStackInSlot(0).m_41720_());
    }

    @Test
    void seekWalksToADroppedItemAndTakesIt() {
        TestWorld world = new TestWorld(this.runDir);
        AlliedWizardEntity wizard = world.wizard(world.player("Owner"), 5.5, 64, 0.5);
        wizard.setItemPickupMode(CompanionItemPickupMode.SEEK);
        // The sword lies 8 blocks away along z (8.5 − 0.5), so SEEK has to walk there, and 100
        // ticks are allowed for that.
        ItemEntity item = drop(world, 5.5, 8.5, Items.DIAMOND_SWORD);
        world.tick(100);
        assertTrue(item.m_213877_());
        assertSame(Items.DIAMOND_SWORD, wizard.getWizardInventory().getStackInSlot(0).m_41720_());
    }

    /** DISABLED leaves an item at the wizard's feet; a blacklisted item stays there in NEARBY (an allowed one is taken) and in SEEK. */
    @Test
    void disabledModeAndNotAllowedItemsStayOnTheGround() {
        TestWorld world = new TestWorld(this.runDir);
        AlliedWizardEntity wizard = world.wizard(world.player("Owner"), 5.5, 64, 0.5);
        // STAYING keeps the wizard in place, so the sword at its feet stays within reach for the
        // later steps.
        wizard.setCompanionMode(CompanionMode.STAYING);
        ItemEntity atFeet = drop(world, 5.5, 1.0, Items.DIAMOND_SWORD);
        world.tick(20);
        assertFalse(atFeet.m_213877_());

        // The blacklist takes item ids as strings.
        WizardGameplayConfig.ITEM_PICKUP_BLACKLIST.set(List.of("minecraft:diamond_sword"));
        wizard.setItemPickupMode(CompanionItemPickupMode.NEARBY);
        // The iron sword lies at z 0.0, half a block from the wizard on the other side from the
        // blacklisted one, so both are equally close.
        ItemEntity allowed = drop(world, 5.5, 0.0, Items.IRON_SWORD);
        world.tick(20);
        assertTrue(allowed.m_213877_());
        assertFalse(atFeet.m_213877_());

        // Switching to FOLLOWING and SEEK lets the wizard move, yet after 100 ticks the
        // blacklisted sword is still on the ground.
        wizard.setCompanionMode(CompanionMode.FOLLOWING);
        wizard.setItemPickupMode(CompanionItemPickupMode.SEEK);
        world.tick(100);
        assertFalse(atFeet.m_213877_());
        // Only the iron sword reached storage: it sits in slot 0 and slot 1 stays empty.
        assertSame(Items.IRON_SWORD, wizard.getWizardInventory().getStackInSlot(0).m_41720_());
        assertTrue(wizard.getWizardInventory().getStackInSlot(1).m_41619_());
    }
}
