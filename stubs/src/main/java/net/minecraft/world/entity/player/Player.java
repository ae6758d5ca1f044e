// Stand-in for Minecraft's Player: inventory-backed equipment, abilities, item cooldowns, menus, item pickup and messages.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private static final int OFFHAND_INDEX = 40;
    private static final int ARMOR_START = 36;

    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;

    /** A player named {@code name}, with the offline-mode UUID of that name. */
    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(this.inventory, !level.f_46443_, this);
        this.f_36096_ = this.f_36095_;
    }

    /** Max health 20, attack damage 1, speed 0.1, attack speed 4. */
    public static AttributeSupplier.Builder m_36340_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22283_, 4.0D);
    }

    public Inventory m_150109_() {
        return this.inventory;
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    public ItemCooldowns m_36335_() {
        return this.cooldowns;
    }

    public boolean m_7500_() {
        return this.abilities.f_35937_;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(this.name);
    }

    @Override
    protected float eyeHeight() {
        return 1.62F;
    }

    /** Shows a message in chat, or above the hotbar when {@code actionBar}. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    // ---- equipment lives in the inventory ----

    private int inventoryIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.f_35977_;
            case OFFHAND -> OFFHAND_INDEX;
            case FEET -> ARMOR_START;
            case LEGS -> ARMOR_START + 1;
            case CHEST -> ARMOR_START + 2;
            case HEAD -> ARMOR_START + 3;
        };
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.inventory.m_8020_(this.inventoryIndex(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.inventory.m_6836_(this.inventoryIndex(slot), stack);
    }

    // ---- damage and death ----

    @Override
    protected boolean isInvulnerableToHost(DamageSource source) {
        // Creative play blocks all damage here, while Minecraft checks the invulnerable ability
        // flag and still lets damage that bypasses invulnerability, such as the void, through.
        return super.isInvulnerableToHost(source) || this.m_7500_();
    }

    @Override
    public boolean m_142066_() {
        return !this.m_7500_() && super.m_142066_();
    }

    /** A dead player keeps its place (there is no respawn screen); its inventory is dropped. */
    @Override
    protected void afterDeath() {
    }

    @Override
    protected void m_5907_() {
        // This drops items even when keepInventory is on and keeps items with the curse of
        // vanishing, while Minecraft skips both and scatters the drops randomly instead of
        // throwing them forward.
        for (int i = 0; i <= OFFHAND_INDEX; i++) {
            ItemStack stack = this.inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                this.m_36176_(stack, true);
                this.inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    /** Throws {@code stack} forward from the eyes as an item entity with a 2 second pickup delay. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20188_() - 0.3D, this.m_20189_(), stack);
        Vec3 look = this.m_20154_().m_82490_(0.3D);
        // No small random scatter is added to the throw, unlike Minecraft.
        item.m_20334_(look.f_82479_, look.f_82480_ + 0.1D, look.f_82481_);
        item.m_32010_(40);
        if (includeThrower) {
            item.m_32052_(this.m_20148_());
        }
        this.m_9236_().m_7967_(item);
        return item;
    }

    // ---- menus ----

    public void m_6915_() {
        this.f_36096_ = this.f_36095_;
    }

    // ---- tick ----

    @Override
    protected void travel() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return;
        }
        this.inventory.tick();
        this.cooldowns.tick();
        if (this.f_36096_ != this.f_36095_ && !this.f_36096_.m_6875_(this)) {
            this.m_6915_();
        }
        if (this.m_6084_()) {
            this.pickUpTouchedItems();
        }
    }

    /** Picks up item entities within reach whose pickup delay is over. */
    private void pickUpTouchedItems() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        for (Entity entity : serverLevel.getAllEntities()) {
            // Any player may take any item here, while Minecraft lets an item name one player as
            // the only one allowed to pick it up.
            if (!(entity instanceof ItemEntity item) || item.m_213877_() || item.m_32063_()) {
                continue;
            }
            double reach = this.m_20205_() / 2.0D + item.m_20205_() / 2.0D + 1.0D;
            boolean near = Math.abs(item.m_20185_() - this.m_20185_()) < reach
                    && Math.abs(item.m_20189_() - this.m_20189_()) < reach
                    && item.m_20186_() < this.m_20186_() + this.m_20206_() + 0.5D
                    && item.m_20186_() + item.m_20206_() > this.m_20186_() - 0.5D;
            if (!near) {
                continue;
            }
            ItemStack stack = item.m_32055_();
            int before = stack.m_41613_();
            this.inventory.m_36054_(stack);
            int taken = before - stack.m_41613_();
            if (taken > 0) {
                this.m_7938_(item, taken);
            }
            if (stack.m_41619_()) {
                item.m_146870_();
            }
        }
    }
}
