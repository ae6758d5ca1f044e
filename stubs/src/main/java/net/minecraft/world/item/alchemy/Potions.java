// Stand-in for Minecraft's Potions: the vanilla potions the mod uses, registered in ForgeRegistries.POTIONS.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

public class Potions {
    /** Host: the "no potion" value of an untagged stack. */
    public static final Potion EMPTY = register("empty", new Potion());
    /** WATER */
    public static final Potion f_43599_ = register("water", new Potion());
    /** THICK */
    public static final Potion f_43601_ = register("thick", new Potion());
    /** STRONG_HEALING */
    public static final Potion f_43581_ = register("strong_healing", new Potion(new MobEffectInstance(MobEffects.f_19601_, 1, 1)));
    /** STRONG_HARMING */
    public static final Potion f_43583_ = register("strong_harming", new Potion(new MobEffectInstance(MobEffects.f_19602_, 1, 1)));

    private static Potion register(String name, Potion potion) {
        ForgeRegistries.POTIONS.register(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
