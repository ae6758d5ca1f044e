// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, with pickup delay, age and thrower.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int NEVER_PICK_UP = 32767;
    private static final int LIFETIME = 6000;
    private static final int INFINITE_LIFETIME = -32768;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;
    private int health = 5;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    /** An item at a position with a small random toss, as dropped items start. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        this.m_6034_(x, y, z);
        this.m_146922_(this.f_19796_.m_188501_() * 360.0F);
        this.m_20334_(this.f_19796_.m_188500_() * 0.2D - 0.1D, 0.2D, this.f_19796_.m_188500_() * 0.2D - 0.1D);
        this.m_32045_(stack);
    }

    public ItemStack m_32055_() {
        return this.item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public void m_32060_() {
        this.pickupDelay = 10;
    }

    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    public void m_32062_() {
        this.pickupDelay = NEVER_PICK_UP;
    }

    public boolean m_32063_() {
        return this.pickupDelay > 0;
    }

    public void m_149678_() {
        this.age = INFINITE_LIFETIME;
    }

    public void m_32052_(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any item that is not invulnerable takes damage here, but Minecraft also spares a nether
        // star from explosions and fire-resistant items from fire.
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.m_20147_()) {
            return false;
        }
        this.health -= (int) amount;
        if (this.health <= 0) {
            this.m_146870_();
        }
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.item.m_41619_()) {
            this.m_146870_();
            return;
        }
        if (this.pickupDelay > 0 && this.pickupDelay != NEVER_PICK_UP) {
            this.pickupDelay--;
        }
        // Nearby matching stacks never merge in this stub, unlike Minecraft, which merges them as
        // they lie.
        this.moveWithPhysics(0.04D, 0.98D);
        if (this.age != INFINITE_LIFETIME) {
            this.age++;
            if (this.age >= LIFETIME) {
                this.m_146870_();
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", this.age);
        tag.m_128405_("PickupDelay", this.pickupDelay);
        tag.m_128405_("Health", this.health);
        if (this.thrower != null) {
            tag.m_128362_("Thrower", this.thrower);
        }
        if (!this.item.m_41619_()) {
            tag.m_128365_("Item", this.item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Health")) {
            this.health = tag.m_128451_("Health");
        }
        this.thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        this.item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
