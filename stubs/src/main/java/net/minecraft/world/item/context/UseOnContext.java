// Stand-in for Minecraft's UseOnContext: who used which stack on which block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    /** A player using the stack in {@code hand} on the block face the hit names. */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.level = player.m_9236_();
        this.player = player;
        this.hand = hand;
        this.stack = player.m_21120_(hand);
        this.clickedPos = hit.getBlockPos();
        this.clickedFace = hit.getDirection();
    }

    /** getClickedPos */
    public BlockPos m_8083_() {
        return this.clickedPos;
    }

    /** getClickedFace */
    public Direction m_43719_() {
        return this.clickedFace;
    }

    /** getItemInHand */
    public ItemStack m_43722_() {
        return this.stack;
    }

    /** getPlayer */
    @Nullable
    public Player m_43723_() {
        return this.player;
    }

    /** getHand */
    public InteractionHand m_43724_() {
        return this.hand;
    }

    /** getLevel */
    public Level m_43725_() {
        return this.level;
    }
}
