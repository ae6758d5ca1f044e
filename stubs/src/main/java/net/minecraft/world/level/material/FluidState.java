// Stand-in for Minecraft's FluidState: the fluid in a block position.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** Host: the fluid. */
    public Fluid getType() {
        return this.fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return this.fluid == Fluid.EMPTY;
    }

    /** is(TagKey) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return this.fluid.is(tag);
    }
}
