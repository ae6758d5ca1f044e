// Stand-in for Minecraft's Slot: one menu slot showing a container slot at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** Index of this slot in its menu's slot list (set by AbstractContainerMenu.m_38897_). */
    public int index;
    public final int x;
    public final int y;
    private ResourceLocation backgroundAtlas;
    private ResourceLocation backgroundSprite;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return this.container.m_6893_();
    }

    /** getItem */
    public ItemStack m_7993_() {
        return this.container.m_8020_(this.slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        this.container.m_6836_(this.slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        this.container.m_6596_();
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** onTake */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** Forge: the empty-slot icon (atlas and sprite). */
    public Slot setBackground(ResourceLocation atlas, ResourceLocation sprite) {
        this.backgroundAtlas = atlas;
        this.backgroundSprite = sprite;
        return this;
    }
}
