// Stand-in for Forge's LootModifier: a global loot modifier gated by loot conditions decoded from JSON.
package net.minecraftforge.common.loot;

import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public abstract class LootModifier implements net.minecraftforge.common.loot.IGlobalLootModifier {
    /**
     * Decodes a JSON array of conditions, each an object whose "condition" names its type:
     * minecraft:random_chance {"chance": p} and minecraft:killed_by_player. Other types are errors.
     */
    public static final Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = LootModifier::decodeConditions;

    protected final LootItemCondition[] conditions;
    private final Predicate<LootContext> combinedConditions;

    protected LootModifier(LootItemCondition[] conditionsIn) {
        this.conditions = conditionsIn;
        this.combinedConditions = context -> {
            for (LootItemCondition condition : conditionsIn) {
                if (!condition.test(context)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** The "conditions" field every loot modifier codec starts with. */
    protected static <T extends LootModifier> Products.P1<RecordCodecBuilder.Mu<T>, LootItemCondition[]> codecStart(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(LOOT_CONDITIONS_CODEC.fieldOf("conditions").forGetter(lm -> lm.conditions));
    }

    /** Runs doApply only when every condition passes. */
    @Override
    public final ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        return combinedConditions.test(context) ? doApply(generatedLoot, context) : generatedLoot;
    }

    protected abstract ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    private static LootItemCondition[] decodeConditions(JsonElement json) {
        if (!json.isJsonArray()) {
            throw new IllegalArgumentException("Loot conditions must be a JSON array: " + json);
        }
        JsonArray array = json.getAsJsonArray();
        LootItemCondition[] result = new LootItemCondition[array.size()];
        for (int i = 0; i < array.size(); i++) {
            result[i] = decodeCondition(array.get(i));
        }
        return result;
    }

    /**
     * Only random_chance and killed_by_player are decoded in this stub, and any other type throws;
     * Minecraft accepts every registered loot condition type here, so JSON that loads in Forge can
     * fail in this stub.
     */
    private static LootItemCondition decodeCondition(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("condition")) {
            throw new IllegalArgumentException("Loot condition must be an object with a \"condition\": " + json);
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("condition").getAsString();
        if (!type.contains(":")) {
            type = "minecraft:" + type;
        }
        switch (type) {
            case "minecraft:random_chance": {
                if (!object.has("chance")) {
                    throw new IllegalArgumentException("random_chance needs a \"chance\": " + json);
                }
                float chance = object.get("chance").getAsFloat();
                return context -> context.m_230907_().m_188501_() < chance;
            }
            // Unlike vanilla, which passes when the context holds the last-damage-player parameter
            // and honours an "inverse" flag, this stub checks that the killer entity is a Player
            // and ignores "inverse".
            case "minecraft:killed_by_player":
                return context -> {
                    Entity killer = context.m_78953_(LootContextParams.KILLER_ENTITY);
                    return killer instanceof Player;
                };
            default:
                throw new IllegalArgumentException("Unknown loot condition type: " + type);
        }
    }
}
