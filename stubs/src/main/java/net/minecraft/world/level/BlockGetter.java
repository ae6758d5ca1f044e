// Stand-in for Minecraft's BlockGetter: block and fluid lookup, and ray clipping against solid blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /**
     * clip: steps the ray block by block from its start to its end and returns the first block
     * with a collision box (BLOCK, with the face entered), or MISS at the end point.
     */
    default BlockHitResult m_45547_(ClipContext context) {
        // Fluids never stop the ray and every colliding block counts as a full cube, unlike
        // Minecraft, which clips the real shapes and honours the fluid mode.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_);
        int y = (int) Math.floor(from.f_82480_);
        int z = (int) Math.floor(from.f_82481_);
        BlockPos start = new BlockPos(x, y, z);
        if (context.blocks(m_8055_(start), this, start) && dx * dx + dy * dy + dz * dz >= 1.0E-7D) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), start, true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(dz);
        double maxX = boundary(from.f_82479_, x, stepX) * deltaX;
        double maxY = boundary(from.f_82480_, y, stepY) * deltaY;
        double maxZ = boundary(from.f_82481_, z, stepZ) * deltaZ;
        while (true) {
            double t;
            Direction face;
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0D) {
                break;
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (context.blocks(m_8055_(pos), this, pos)) {
                Vec3 hit = new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
                return new BlockHitResult(hit, face, pos, false);
            }
        }
        BlockPos end = new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_),
                (int) Math.floor(to.f_82481_));
        return BlockHitResult.miss(to, nearest(dx, dy, dz), end);
    }

    /** Distance, in blocks along one axis, from the start to the first block boundary crossed. */
    private static double boundary(double start, int block, int step) {
        if (step > 0) {
            return block + 1 - start;
        }
        return step < 0 ? start - block : Double.MAX_VALUE;
    }

    /** The axis direction closest to the vector (UP when it is zero). */
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az && ax > 0.0D) {
            return x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (az >= ay && az > 0.0D) {
            return z > 0 ? Direction.SOUTH : Direction.NORTH;
        }
        return y < 0 ? Direction.DOWN : Direction.UP;
    }
}
