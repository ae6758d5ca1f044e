/*
 * Uses one shared world and owner to check how two kinds of removal affect WizardOwnershipData. A
 * lethal hit from a zombie must remove the wizard and drop one potion from its wizard inventory
 * and one sword from its bag as item entities. It must also send the owner one death message and
 * clear both the owner's count and the wizard's stored location. Unloading the wizard to its chunk
 * must leave the registration and the owner's chat as they were. The two wizards stand 41 blocks
 * apart on x.
 */
package org.lantenor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.data.WizardOwnershipData;

/** J24: a wizard killed in the world drops everything it carries, tells its owner and is unregistered. */
class WizardDeathTest {
    @TempDir
    static Path runDir;
    static TestWorld world;
    static ServerPlayer owner;

    @BeforeAll
    static void boot() {
        world = new TestWorld(runDir);
        owner = world.player("Alice");
    }

    @Test
    void killedWizardDropsInventoryAndBagTellsOwnerAndIsUnregistered() {
        AlliedWizardEntity wizard = world.wizard(owner, 20.5, 64, 0.5);
        // Slot 2 of the wizard inventory and slot 40 of the bag are filled, so items from both
        // inventories must drop.
        wizard.getWizardInventory().insertItem(2, new ItemStack(Items.POTION), false);
        wizard.getBagInventory().insertItem(40, new ItemStack(Items.DIAMOND_SWORD), false);
        Zombie zombie = EntityType.f_20501_.m_20615_(world.level);
        zombie.m_6034_(22.5, 64, 0.5);
        world.level.m_7967_(zombie);
        WizardOwnershipData ownership = WizardOwnershipData.get(world.server);
        // A count of 1 confirms the spawn registered the wizard before it dies.
        assertEquals(1, ownership.count(owner.m_20148_()));

        // 10,000 damage kills in one hit, and the call must report that the damage was applied.
        assertTrue(wizard.m_6469_(zombie.m_269291_().m_269333_(zombie), 10_000.0F));

        assertTrue(wizard.m_213877_());
        // The stacks are gathered from every item entity, so the counts of exactly one below catch
        // both lost and duplicated drops.
        List<ItemStack> drops = world.level.getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity).map(entity -> ((ItemEntity) entity).m_32055_()).toList();
        assertEquals(1, drops.stream().filter(stack -> stack.m_150930_(Items.POTION)).count());
        assertEquals(1, drops.stream().filter(stack -> stack.m_150930_(Items.DIAMOND_SWORD)).count());
        // The bag slot is empty afterwards, so the sword was moved out rather than copied.
        assertTrue(wizard.getBagInventory().getStackInSlot(40).m_41619_());
        // The owner gets exactly one message, whose text is the key death.attack.mob.
        assertEquals(List.of("death.attack.mob"), owner.getChatLog().stream().map(Component::getString).toList());
        assertEquals(0, ownership.count(owner.m_20148_()));
        assertTrue(ownership.getLocation(wizard.m_20148_()).isEmpty());
    }

    @Test
    void unloadedWizardStaysRegistered() {
        ServerPlayer bob = world.player("Bob");
        AlliedWizardEntity wizard = world.wizard(bob, -20.5, 64, 0.5);

        // The removal reason is the one a chunk unload uses, which must not be treated as a death.
        wizard.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);

        assertEquals(1, WizardOwnershipData.get(world.server).count(bob.m_20148_()));
        assertTrue(bob.getChatLog().isEmpty());
    }
}
