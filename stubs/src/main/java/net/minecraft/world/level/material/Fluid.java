// Stand-in for Minecraft's Fluid: empty, water or lava, with the fluid tags it belongs to.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class Fluid {
    /** Host: no fluid. */
    public static final Fluid EMPTY = new Fluid(Set.of());
    /** Host: water. */
    public static final Fluid WATER = new Fluid(Set.of());
    /** Host: lava (in the #lava fluid tag). */
    public static final Fluid LAVA = new Fluid(Set.of(FluidTags.f_13132_));

    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    private Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        this.defaultState = new FluidState(this);
    }

    /** Host: whether the fluid is in the tag. */
    public boolean is(TagKey<Fluid> tag) {
        return this.tags.contains(tag);
    }

    /** Host: this fluid's (only) state. */
    public FluidState defaultFluidState() {
        return this.defaultState;
    }
}
