// Stand-in for Minecraft's ClipContext: a ray (from, to) and which blocks and fluids stop it.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /** Which block shape stops the ray. */
    public enum Block {
        /** The collision box. */
        COLLIDER
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE
    }

    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** Host: ray start. */
    public Vec3 getFrom() {
        return this.from;
    }

    /** Host: ray end. */
    public Vec3 getTo() {
        return this.to;
    }

    /** Host: whether the state at pos stops the ray (its collision box is not empty). */
    public boolean blocks(BlockState state, BlockGetter level, BlockPos pos) {
        // The entity is ignored, unlike Minecraft, whose collision shapes can depend on it.
        return !state.m_60812_(level, pos).m_83281_();
    }
}
