// Stand-in for Minecraft's FluidTags: the fluid tags the mod checks.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** LAVA */
    public static final TagKey<Fluid> f_13132_ =
            TagKey.create(ResourceKey.createRegistryKey(new ResourceLocation("fluid")), new ResourceLocation("lava"));

    private FluidTags() {
    }
}
