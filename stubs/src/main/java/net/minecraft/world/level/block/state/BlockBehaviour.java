// Stand-in for Minecraft's BlockBehaviour: holds BlockStateBase, the state queries the mod makes.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** A block state: answers from its block's flags. */
    public abstract static class BlockStateBase {
        private final Block block;

        protected BlockStateBase(Block block) {
            this.block = block;
        }

        /** Host: the block. */
        public Block getBlock() {
            return this.block;
        }

        /** Host: air. */
        public boolean isAir() {
            return this.block.isAir();
        }

        /** Host: the fluid in this state. */
        public FluidState getFluidState() {
            return this.block.getFluid().defaultFluidState();
        }

        /** is(Block) */
        public boolean m_60713_(Block block) {
            return this.block == block;
        }

        /** isFaceSturdy: only full solid cubes support on any face. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            // Every face gives the same answer here, while Minecraft checks the face it is given.
            return this.block.isSturdy();
        }

        /** isSolidRender */
        public boolean m_60804_(BlockGetter level, BlockPos pos) {
            return this.block.isSturdy();
        }

        /** getCollisionShape: a full cube or nothing. */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return this.block.hasCollision() ? VoxelShape.block() : VoxelShape.empty();
        }
    }
}
