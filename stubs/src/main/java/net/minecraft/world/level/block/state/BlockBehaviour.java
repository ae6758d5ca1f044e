// Stand-in for Minecraft's BlockBehaviour: SKELETON, members to be added.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
    }
}
