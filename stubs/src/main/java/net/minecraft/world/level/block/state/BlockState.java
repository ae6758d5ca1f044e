// Stand-in for Minecraft's BlockState: SKELETON, members to be added.
package net.minecraft.world.level.block.state;

public class BlockState extends net.minecraft.world.level.block.state.BlockBehaviour.BlockStateBase {
}
