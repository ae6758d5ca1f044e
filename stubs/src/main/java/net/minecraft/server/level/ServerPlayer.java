// Stand-in for Minecraft's ServerPlayer: a server-side player with permission level, chat/action-bar logs and host actions (use item, interact, menus).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    private int containerCounter;
    private final List<Component> chatLog = new ArrayList<>();
    private final List<Component> actionBarLog = new ArrayList<>();

    /** Host: a player named {@code name} in {@code level} (not yet added to it). */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) this.m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return this.server;
    }

    /** Host: sets the command permission level (0-4). */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    protected int getPermissionLevel() {
        return this.permissionLevel;
    }

    /** Host: chat messages received, in order. */
    public List<Component> getChatLog() {
        return this.chatLog;
    }

    /** Host: action-bar messages received, in order. */
    public List<Component> getActionBarLog() {
        return this.actionBarLog;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? this.actionBarLog : this.chatLog).add(message);
    }

    @Override
    public void m_213846_(Component message) {
        this.chatLog.add(message);
    }

    /** The next menu container id (1-100, cycling). */
    public int m_9217_() {
        this.containerCounter = this.containerCounter % 100 + 1;
        return this.containerCounter;
    }

    private static boolean consumesAction(InteractionResult result) {
        return result != InteractionResult.PASS && result != InteractionResult.FAIL;
    }

    /** Host: uses the item in {@code hand} on the {@code face} of the block at {@code pos} (Item.m_6225_). */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = this.m_21120_(hand);
        if (stack.m_41619_() || this.m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        // Only the item acts: Minecraft first tries the clicked block's own use (unless sneaking
        // with an item in hand) and passes for spectators.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        UseOnContext context = new UseOnContext(this, hand, hit);
        int count = stack.m_41613_();
        InteractionResult result = stack.m_41720_().m_6225_(context);
        if (this.m_7500_()) {
            stack.m_41764_(count);
        }
        return result;
    }

    /** Host: uses the item in {@code hand} (Item.m_7203_); the returned stack replaces the held one. */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        if (stack.m_41619_() || this.m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResultHolder.m_19098_(stack);
        }
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(this.m_9236_(), this, hand);
        ItemStack result = holder.m_19095_();
        // Minecraft also requires zero use duration and unchanged damage for this early return;
        // here the count alone decides.
        if (result == stack && result.m_41613_() == count) {
            return holder;
        }
        if (result != stack) {
            this.m_21008_(hand, result);
        }
        if (this.m_7500_() && !result.m_41619_()) {
            result.m_41764_(count);
        }
        if (result.m_41619_()) {
            this.m_21008_(hand, ItemStack.f_41583_);
        }
        return holder;
    }

    /** Host: interacts with {@code entity}: its own interaction first (Mob.m_6071_), then the held item's (Item.m_6880_). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        // Minecraft opens the entity's menu for a spectator that clicks a MenuProvider and posts
        // Forge's interact event; this stub does neither.
        if (this.m_5833_()) {
            return InteractionResult.PASS;
        }
        ItemStack stack = this.m_21120_(hand);
        ItemStack before = stack.m_41777_();
        InteractionResult result = entity.m_6096_(this, hand);
        if (consumesAction(result)) {
            if (this.m_7500_() && stack == this.m_21120_(hand) && stack.m_41613_() < before.m_41613_()) {
                stack.m_41764_(before.m_41613_());
            }
            return result;
        }
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            ItemStack used = this.m_7500_() ? before : stack;
            InteractionResult itemResult = used.m_41720_().m_6880_(used, this, living, hand);
            if (consumesAction(itemResult)) {
                if (used.m_41619_() && !this.m_7500_()) {
                    this.m_21008_(hand, ItemStack.f_41583_);
                }
                return itemResult;
            }
        }
        return InteractionResult.PASS;
    }

    /** Host: presses button {@code id} of the open menu (m_6366_). */
    public boolean pressMenuButton(int id) {
        if (!this.f_36096_.m_6875_(this)) {
            return false;
        }
        boolean handled = this.f_36096_.m_6366_(this, id);
        if (handled) {
            this.f_36096_.m_38946_();
        }
        return handled;
    }

    /** Host: shift-clicks slot {@code index} of the open menu (m_7648_). */
    public ItemStack shiftClickSlot(int index) {
        // One m_7648_ call with no validity check; Minecraft's shift-click repeats while the slot
        // still holds the same item.
        ItemStack moved = this.f_36096_.m_7648_(this, index);
        this.f_36096_.m_38946_();
        return moved;
    }

    /** Host: closes the open menu, back to the inventory menu. */
    public void closeMenu() {
        this.m_6915_();
    }
}
