// Stand-in for Minecraft's PotionUtils: reads and writes a stack's potion ("Potion") and custom effects ("CustomPotionEffects").
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads and writes a stack's potion name and custom effect list in NBT, and derives the potion
 * colour from them. Each custom effect entry keeps only the registry id, amplifier, duration,
 * ambient flag and particle flag, which is fewer fields than Minecraft saves.
 */
public class PotionUtils {
    private static final String POTION_TAG = "Potion";
    private static final String CUSTOM_EFFECTS_TAG = "CustomPotionEffects";

    /** setPotion: writes the potion's registry name (EMPTY removes it). */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation key = ForgeRegistries.POTIONS.getKey(potion);
        if (potion == Potions.EMPTY || key == null) {
            stack.m_41784_().m_128473_(POTION_TAG);
        } else {
            stack.m_41784_().m_128359_(POTION_TAG, key.toString());
        }
        return stack;
    }

    /** getPotion: the stack's potion, EMPTY if none or unknown. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(POTION_TAG, 8)) {
            return Potions.EMPTY;
        }
        ResourceLocation key = ResourceLocation.m_135820_(tag.m_128461_(POTION_TAG));
        Potion potion = key == null ? null : ForgeRegistries.POTIONS.getValue(key);
        return potion == null ? Potions.EMPTY : potion;
    }

    /** setCustomEffects: appends the effects to the stack's custom effect list. */
    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) {
            return stack;
        }
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128437_(CUSTOM_EFFECTS_TAG, 10);
        for (MobEffectInstance effect : effects) {
            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
            if (key == null) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("forge:id", key.toString());
            entry.m_128405_("Amplifier", effect.m_19564_());
            entry.m_128405_("Duration", effect.m_19557_());
            entry.m_128379_("Ambient", effect.m_19571_());
            entry.m_128379_("ShowParticles", effect.m_19572_());
            list.add(entry);
        }
        tag.m_128365_(CUSTOM_EFFECTS_TAG, list);
        return stack;
    }

    /** getMobEffects: the potion's effects followed by the custom ones. */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        List<MobEffectInstance> result = new ArrayList<>(m_43579_(stack).getEffects());
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128425_(CUSTOM_EFFECTS_TAG, 9)) {
            ListTag list = tag.m_128437_(CUSTOM_EFFECTS_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                ResourceLocation key = ResourceLocation.m_135820_(entry.m_128461_("forge:id"));
                MobEffect effect = key == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(key);
                if (effect != null) {
                    result.add(new MobEffectInstance(effect, entry.m_128451_("Duration"), entry.m_128451_("Amplifier"),
                            entry.m_128471_("Ambient"), entry.m_128471_("ShowParticles")));
                }
            }
        }
        return result;
    }

    /**
     * getColor: "CustomPotionColor" if set; the empty potion's colour; water blue without effects;
     * otherwise the effect colours averaged, weighted by amplifier + 1.
     */
    public static int m_43575_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("CustomPotionColor")) {
            return tag.m_128451_("CustomPotionColor");
        }
        if (m_43579_(stack) == Potions.EMPTY) {
            return 16253176;
        }
        List<MobEffectInstance> effects = m_43547_(stack);
        if (effects.isEmpty()) {
            return 3694022;
        }
        double r = 0.0D;
        double g = 0.0D;
        double b = 0.0D;
        int weight = 0;
        // Every effect is counted here, while Minecraft averages only the effects whose particles
        // are visible and gives 0 when none are.
        for (MobEffectInstance effect : effects) {
            int color = effect.m_19544_().getColor();
            int w = effect.m_19564_() + 1;
            r += w * ((color >> 16) & 255) / 255.0D;
            g += w * ((color >> 8) & 255) / 255.0D;
            b += w * (color & 255) / 255.0D;
            weight += w;
        }
        return (int) (r / weight * 255.0D) << 16 | (int) (g / weight * 255.0D) << 8 | (int) (b / weight * 255.0D);
    }
}
