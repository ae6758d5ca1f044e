// Stand-in for Minecraft's Mob: goal and target selectors, navigation, move/look controls, target, drop chances, persistence and the AI step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Adds goal and target selectors, navigation, and move and look controls to a living entity, and
 * runs them in a fixed order as its AI step. On death it drops equipment according to a chance set
 * for each slot.
 */
public abstract class Mob extends net.minecraft.world.entity.LivingEntity {
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected PathNavigation f_21344_;
    protected MoveControl f_21342_;
    protected LookControl f_21365_;
    private final Sensing sensing;
    protected int f_21364_;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = new GroundPathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) {
            this.m_8099_();
        }
    }

    /** Living defaults plus follow range: max health 20, speed 0.7, armour 0, knockback resistance 0, follow range 16. */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22278_, 0.0D)
                .m_22268_(Attributes.f_22279_, 0.7D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22277_, 16.0D);
    }

    protected void m_8099_() {
    }

    public PathNavigation m_21573_() {
        return this.f_21344_;
    }

    public MoveControl m_21566_() {
        return this.f_21342_;
    }

    public LookControl m_21563_() {
        return this.f_21365_;
    }

    public Sensing m_21574_() {
        return this.sensing;
    }

    @Nullable
    public LivingEntity m_5448_() {
        return this.target;
    }

    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public int m_8132_() {
        return 40;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        this.dropChances.put(slot, chance);
    }

    protected void m_21053_(ItemEntity item) {
    }

    // ---- interaction ----

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!this.m_6084_()) {
            return InteractionResult.PASS;
        }
        return this.m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- combat ----

    @Override
    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute is dealt, while Minecraft also adds the enchantment
        // bonus, knockback and Fire Aspect.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(this.m_269291_().m_269333_(this), damage);
        if (hit) {
            super.m_7327_(target);
        }
        return hit;
    }

    /** Drops each equipped item whose drop chance passes (a chance above 1 always drops). */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            float chance = this.dropChances.getOrDefault(slot, 0.085F);
            boolean always = chance > 1.0F;
            // Unlike Minecraft, an item with Curse of Vanishing still drops, and a dropped item
            // whose chance is 1 or less is not given random wear.
            if (!stack.m_41619_() && (always || recentlyHit && this.m_217043_().m_188501_() < chance + 0.01F * looting)) {
                this.m_19983_(stack);
                this.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    // ---- AI ----

    /** One AI step, in vanilla order: sensing, target and goal selectors, navigation, the custom step, move and look controls. */
    @Override
    protected void m_6140_() {
        this.sensing.tick();
        this.f_21346_.tick();
        this.f_21345_.tick();
        this.f_21344_.tick();
        this.m_8024_();
        this.f_21342_.tick();
        this.f_21365_.tick();
    }

    protected void m_8024_() {
    }

    // ---- save / load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", this.persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
