// Stand-in for Minecraft's Block: a block kind with plain collision, support and fluid flags and one state.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;

public class Block {
    private final boolean air;
    private final boolean collides;
    private final boolean sturdy;
    private final Fluid fluid;
    private final BlockState defaultState;

    /**
     * @param collides entities and rays are blocked (treated as a full cube)
     * @param sturdy   full solid cube: faces hold things up and it renders solid
     */
    Block(boolean air, boolean collides, boolean sturdy, Fluid fluid) {
        this.air = air;
        this.collides = collides;
        this.sturdy = sturdy;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    /** Host: this block's (only) state. */
    public BlockState defaultBlockState() {
        return this.defaultState;
    }

    /** Host: air. */
    public boolean isAir() {
        return this.air;
    }

    /** Host: has a collision box. */
    public boolean hasCollision() {
        return this.collides;
    }

    /** Host: a full, solid cube. */
    public boolean isSturdy() {
        return this.sturdy;
    }

    /** Host: the fluid in this block. */
    public Fluid getFluid() {
        return this.fluid;
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (key == null ? "?" : key) + "}";
    }
}
