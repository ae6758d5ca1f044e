// Stand-in for Minecraft's BlockState: the single state of a block (no properties here).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState extends net.minecraft.world.level.block.state.BlockBehaviour.BlockStateBase {
    public BlockState(Block block) {
        super(block);
    }

    @Override
    public String toString() {
        return getBlock().toString();
    }
}
