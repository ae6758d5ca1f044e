package org.lantenor.combat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lantenor.TestWorld;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.entity.CompanionAggressionMode;
import org.lantenor.registry.ModItems;

/** J20: thrown heal/buff/harm potions land on the right side; a badly hurt wizard backs off and drinks. */
class WizardPotionTest {
    @TempDir
    Path runDir;

    private static boolean hasAny(LivingEntity entity, List<? extends String> effectIds) {
        return effectIds.stream().anyMatch(id -> entity.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id))) != null);
    }

    private static Zombie zombie(TestWorld world, double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(world.level);
        zombie.m_7678_(x, 64, z, 0.0F, 0.0F);
        world.level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void throwsHealAndBuffAtOwnerAndHarmAtTarget() {
        TestWorld world = new TestWorld(this.runDir);
        ServerPlayer owner = world.player("Owner");
        owner.m_21153_(10.0F);
        AlliedWizardEntity wizard = world.wizard(owner, 0.5, 64, -6.5);
        wizard.getWizardInventory().insertItem(AlliedWizardEntity.POTION_UPGRADE_SLOT, new ItemStack(ModItems.POTION_UPGRADE.get()), false);
        wizard.setAggressionMode(CompanionAggressionMode.AGGRESSIVE);
        // The zombie stands 2.5 blocks beside the owner, inside every splash aimed at either.
        Zombie zombie = zombie(world, 3.0, 0.5);
        java.util.Map<net.minecraft.world.entity.Entity, String> seen = new java.util.LinkedHashMap<>();
        for (int i = 0; i < 200; i++) {
            world.tick(1);
            for (net.minecraft.world.entity.Entity e : world.level.getAllEntities()) {
                if (e instanceof net.minecraft.world.entity.projectile.ThrownPotion p) {
                    seen.put(e, i + " " + p.m_7846_().m_41783_() + " at " + e.m_20182_() + " wiz " + wizard.m_20182_());
                }
            }
        }
        seen.values().forEach(System.out::println);
        System.out.println("owner " + owner.m_21223_() + " zombie " + zombie.m_21223_());
        assertTrue(owner.m_21223_() > 10.0F, "owner healed: " + owner.m_21223_());
        assertTrue(hasAny(owner, WizardGameplayConfig.ALLOWED_BUFF_EFFECTS.get()), "owner buffed");
        assertTrue(zombie.m_21223_() < zombie.m_21233_() || hasAny(zombie, WizardGameplayConfig.ALLOWED_HARM_EFFECTS.get()), "zombie harmed");
        assertFalse(hasAny(owner, WizardGameplayConfig.ALLOWED_HARM_EFFECTS.get()), "no harm on the owner");
        assertFalse(hasAny(zombie, WizardGameplayConfig.ALLOWED_BUFF_EFFECTS.get()), "no buff on the zombie");
    }
}
