// Stand-in for Iron's Spells's MobEffectRegistry: Iron's beneficial effects, registered as irons_spellbooks ids.
package io.redspace.ironsspellbooks.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectRegistry {
    public static final Supplier<MobEffect> FORTIFY = register("fortify", 0xFFEFAF);
    public static final Supplier<MobEffect> HASTENED = register("hastened", 0xD0E8FF);
    public static final Supplier<MobEffect> CHARGED = register("charged", 0x3B7FBF);
    public static final Supplier<MobEffect> FROSTBITTEN_STRIKES = register("frostbitten_strikes", 0x9FD9F2);
    public static final Supplier<MobEffect> SPIDER_ASPECT = register("spider_aspect", 0x3B2E4A);
    public static final Supplier<MobEffect> OAKSKIN = register("oakskin", 0x8C5B2E);
    public static final Supplier<MobEffect> ECHOING_STRIKES = register("echoing_strikes", 0x6F3FA8);
    public static final Supplier<MobEffect> EVASION = register("evasion", 0x9F3FD8);
    public static final Supplier<MobEffect> ANGEL_WINGS = register("angel_wings", 0xFFF4C8);
    public static final Supplier<MobEffect> TRUE_INVISIBILITY = register("true_invisibility", 0x7F8391);

    private static Supplier<MobEffect> register(String name, int color) {
        MobEffect effect = new IronsEffect(color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("irons_spellbooks", name), effect);
        return () -> effect;
    }

    /**
     * These effects have only a category and a colour and do nothing while active, unlike Iron's
     * Spells, where effects such as evasion or oakskin change how the wearer takes damage.
     */
    private static final class IronsEffect extends MobEffect {
        private IronsEffect(int color) {
            super(MobEffectCategory.BENEFICIAL, color);
        }
    }
}
