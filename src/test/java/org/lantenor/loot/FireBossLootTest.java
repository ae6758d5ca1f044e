/*
 * Checks the loot modifier that adds summon staffs to a killed fire boss. All tests share one
 * world and one killing player built in boot, and clearDrops empties dropped items after each
 * test. Staffs are counted either among item entities after a real kill or in the list
 * ForgeHooks.modifyLoot returns for a hand-built LootContext. The config values changed here are
 * static, so each test sets what it needs, and the looting and drop switches are put back at the
 * end.
 */
package org.lantenor.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.registry.ModItems;

/** J25: the data-file loot modifier gives a killed fire boss the summon staff, once, as the config says. */
class FireBossLootTest {
    /**
     * Static because the world is built once in boot and reused by every test.
     */
    @TempDir
    static Path runDir;
    static TestWorld world;
    static ServerPlayer killer;
    static EntityType<?> fireBoss;

    @BeforeAll
    static void boot() {
        world = new TestWorld(runDir);
        killer = world.player("Alice");
        fireBoss = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("irons_spellbooks", "fire_boss"));
    }

    /**
     * Removes every item entity so staffs dropped in one test are not counted in the next.
     */
    @AfterEach
    void clearDrops() {
        world.level.getAllEntities().stream().filter(entity -> entity instanceof ItemEntity).toList()
                .forEach(world.level::removeEntityHost);
    }

    /**
     * Spawns at one fixed point in the shared level, so every kill drops its items into the same
     * world that killAndCountStaffs scans.
     */
    private static LivingEntity spawn(EntityType<?> type) {
        LivingEntity mob = (LivingEntity) type.m_20615_(world.level);
        mob.m_6034_(5.5, 64, 5.5);
        world.level.m_7967_(mob);
        return mob;
    }

    private static int killAndCountStaffs(LivingEntity mob) {
        // Both asserts must pass before counting, so a count of 0 means the kill went through and
        // dropped no staff, not that the mob survived.
        assertTrue(mob.m_6469_(killer.m_269291_().m_269075_(killer), 100_000.0F));
        assertTrue(mob.m_213877_());
        // Counts over all item entities in the level, which is only right because clearDrops
        // empties them between tests.
        return staffs(world.level.getAllEntities().stream().filter(entity -> entity instanceof ItemEntity)
                .map(entity -> ((ItemEntity) entity).m_32055_()).toList());
    }

    /**
     * Sums stack counts, not stacks, so one stack of 2 staffs counts as 2.
     */
    private static int staffs(java.util.List<ItemStack> stacks) {
        return stacks.stream().filter(stack -> stack.m_150930_(ModItems.SUMMON_WIZARD_STAFF.get()))
                .mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void killedFireBossDropsConfiguredStaffCountOnce() {
        WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_COUNT.set(2);
        LivingEntity boss = spawn(fireBoss);

        assertEquals(2, killAndCountStaffs(boss));

        // A second loot pass over the same boss adds nothing.
        LootContext again = new LootContext(boss, killer, 0, boss.m_217043_());
        // The third LootContext argument is 0 here, so looting cannot add to the count either.
        assertEquals(0, staffs(ForgeHooks.modifyLoot(new ObjectArrayList<>(), again)));
    }

    @Test
    void lootingAddsToTheCountOnlyWhenConfigured() {
        WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_COUNT.set(1);
        // Two separate bosses because the staff is given once per boss; a second pass over the
        // same boss counts 0, as the previous test shows.
        LivingEntity plain = spawn(fireBoss);
        LivingEntity looted = spawn(fireBoss);
        WizardGameplayConfig.FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT.set(false);
        // With looting ignored, the third argument of 3 leaves the count at the configured 1.
        assertEquals(1, staffs(ForgeHooks.modifyLoot(new ObjectArrayList<>(),
                new LootContext(plain, killer, 3, plain.m_217043_()))));

        WizardGameplayConfig.FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT.set(true);
        // With looting counted, the same 3 is added to the configured 1, giving 4.
        assertEquals(4, staffs(ForgeHooks.modifyLoot(new ObjectArrayList<>(),
                new LootContext(looted, killer, 3, looted.m_217043_()))));
        WizardGameplayConfig.FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT.set(false);
    }

    @Test
    void noStaffFromAnotherMobOrWhenTheDropIsOff() {
        // Hit with the same large damage as the boss, another entity type must drop no staff.
        assertEquals(0, killAndCountStaffs(spawn(EntityType.f_20501_)));

        WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_ENABLED.set(false);
        assertEquals(0, killAndCountStaffs(spawn(fireBoss)));
        WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_ENABLED.set(true);
    }
}
