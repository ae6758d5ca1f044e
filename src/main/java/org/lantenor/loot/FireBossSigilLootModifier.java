/*
 * Adds a configurable number of SUMMON_WIZARD_STAFF stacks to the loot of entities whose registry
 * id is listed in the fire-boss config. doApply returns the list unchanged in five cases: the
 * feature is off, the entity is absent or unlisted, the entity's persistent data already carries
 * SIGIL_DROPPED_TAG, or the random value is above the configured chance. The tag is written into
 * the entity before the roll, so any later loot pass on the same entity stops at the tag check
 * whether or not the roll succeeded.
 */
package org.lantenor.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.lantenor.config.WizardGameplayConfig;
import org.lantenor.registry.ModItems;

public final class FireBossSigilLootModifier extends LootModifier {
    /**
     * Only the loot conditions are encoded, through codecStart, and decoding rebuilds the modifier
     * through the constructor; codec() returns this same instance.
     */
    public static final Codec<FireBossSigilLootModifier> CODEC = RecordCodecBuilder.create(instance -> codecStart(instance)
            .apply(instance, FireBossSigilLootModifier::new));

    private static final String SIGIL_DROPPED_TAG = "LanteNorFireBossSigilDropped";

    public FireBossSigilLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_ENABLED.get()) {
            return generatedLoot;
        }

        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        ResourceLocation entityId = entity == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Ids are compared by their full string form, such as namespace:path, with exact equality,
        // so no pattern or tag matching takes place.
        if (entity == null || entityId == null || WizardGameplayConfig.FIRE_BOSS_ENTITY_IDS.get().stream().noneMatch(entityId.toString()::equals)) {
            return generatedLoot;
        }

        if (entity.getPersistentData().m_128471_(SIGIL_DROPPED_TAG)) {
            return generatedLoot;
        }

        // Mark the attempt before rolling, so each boss gets only one drop roll.
        entity.getPersistentData().m_128379_(SIGIL_DROPPED_TAG, true);

        // The drop goes ahead when the value is at most the configured chance: with a chance of
        // 0.25, a value of 0.3 returns early and a value of exactly 0.25 still drops.
        if (context.m_230907_().m_188500_() > WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_CHANCE.get()) {
            return generatedLoot;
        }

        // When the loot already contains the staff, nothing is added, even though the roll
        // succeeded and the tag is already set.
        boolean sigilAlreadyPresent = generatedLoot.stream().anyMatch(stack -> stack.m_150930_(ModItems.SUMMON_WIZARD_STAFF.get()));
        if (!sigilAlreadyPresent) {
            int count = WizardGameplayConfig.FIRE_BOSS_SIGIL_DROP_COUNT.get();
            if (WizardGameplayConfig.FIRE_BOSS_SIGIL_LOOTING_AFFECTS_COUNT.get()) {
                count += Math.max(0, context.getLootingModifier());
            }

            // Example: a base count of 1 with a looting modifier of 3 gives 4, while the cap keeps
            // any total at 64 or below; a configured count of 0 or less adds nothing.
            count = Math.min(64, count);
            if (count > 0) {
                ItemStack template = new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get());
                int maxStackSize = Math.max(1, template.m_41741_());
                // Splits the total into stacks no larger than maxStackSize, so 4 with a maximum of
                // 1 gives four single stacks. The floor of 1 on maxStackSize keeps count falling
                // on every pass.
                while (count > 0) {
                    int stackSize = Math.min(count, maxStackSize);
                    generatedLoot.add(new ItemStack(ModItems.SUMMON_WIZARD_STAFF.get(), stackSize));
                    count -= stackSize;
                }
            }
        }

        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
