// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, hurt/heal/death with Forge events and loot.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps health, attributes, effects and equipment for a living entity and runs its server tick:
 * counters count down, effects tick, equipment modifiers are moved, then the AI step and motion
 * run. Damage passes through the Forge hurt event into health, and reaching zero posts the death
 * event, drops loot and removes the entity.
 */
public abstract class LivingEntity extends net.minecraft.world.entity.Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private int invulnerableTime;
    private float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private int lastHurtByPlayerTime;
    private boolean swinging;
    public float f_20883_;
    public float f_20885_;
    public int f_20913_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = this.m_21233_();
    }

    // ---- attributes and health ----

    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return this.attributes.getInstance(attribute);
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = this.m_21051_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute + " on " + this.m_6095_());
        }
        return instance.getValue();
    }

    public float m_21223_() {
        return this.health;
    }

    public float m_21233_() {
        return (float) this.m_21133_(Attributes.f_22276_);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, this.m_21233_()));
    }

    @Override
    public boolean m_6084_() {
        return !this.m_213877_() && this.health > 0.0F;
    }

    public RandomSource m_217043_() {
        return this.f_19796_;
    }

    /** Forge heal: posts LivingHealEvent (cancellable), then adds the event's amount. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        float healed = event.getAmount();
        if (healed > 0.0F && this.health > 0.0F) {
            this.m_21153_(this.health + healed);
        }
    }

    public boolean m_21222_() {
        return false;
    }

    public boolean m_6126_() {
        return false;
    }

    public boolean m_5801_() {
        return true;
    }

    // ---- hurt, death, loot ----

    /** Whether {@code source} cannot hurt this entity at all. */
    protected boolean isInvulnerableToHost(DamageSource source) {
        return this.m_20147_() || this.m_213877_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.health <= 0.0F || this.isInvulnerableToHost(source)) {
            return false;
        }
        boolean inFrames = this.invulnerableTime > 10;
        float damage = amount;
        if (inFrames) {
            if (amount <= this.lastHurt) {
                return false;
            }
            damage = amount - this.lastHurt;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, damage);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return false;
        }
        // Unlike Minecraft, no LivingAttackEvent comes before this, and no armour, effect or
        // absorption reduction, shield block, knockback or LivingDamageEvent comes after it: the
        // event's amount comes straight off health.
        damage = event.getAmount();
        this.lastHurt = amount;
        if (!inFrames) {
            this.invulnerableTime = 20;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity livingAttacker && attacker != this) {
            this.lastHurtByMob = livingAttacker;
            this.lastHurtByMobTimestamp = this.f_19797_;
            livingAttacker.lastHurtMob = this;
            livingAttacker.lastHurtMobTimestamp = livingAttacker.f_19797_;
            if (attacker instanceof Player) {
                this.lastHurtByPlayerTime = 100;
            }
        }
        if (damage > 0.0F) {
            this.m_21153_(this.health - damage);
        }
        if (this.health <= 0.0F) {
            this.m_6667_(source);
        }
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (this.m_213877_() || this.dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        this.dead = true;
        if (!this.m_9236_().f_46443_) {
            this.dropAllDeathLoot(source);
        }
        this.afterDeath();
    }

    /** After the death drops: a plain living entity leaves its level at once. */
    protected void afterDeath() {
        // Minecraft keeps a dead entity for a 20-tick death animation before removing it, but here
        // the entity is removed at once.
        this.m_142687_(RemovalReason.KILLED);
    }

    private void dropAllDeathLoot(DamageSource source) {
        // Looting is fixed at 0 here, whereas Minecraft takes it from the killer through Forge.
        int looting = 0;
        boolean recentlyHit = this.lastHurtByPlayerTime > 0;
        this.m_7472_(source, looting, recentlyHit);
        this.m_5907_();
        if (this.m_9236_() instanceof ServerLevel) {
            LootContext context = new LootContext(this, source.m_7639_(), looting, this.f_19796_);
            // No loot table is rolled, so only what Forge loot modifiers add to an empty list
            // drops. No LivingDropsEvent is posted before the items spawn, unlike Minecraft with
            // Forge.
            ObjectArrayList<ItemStack> loot = ForgeHooks.modifyLoot(new ObjectArrayList<>(), context);
            for (ItemStack stack : loot) {
                this.m_19983_(stack);
            }
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    protected void m_5907_() {
    }

    public boolean m_6779_(LivingEntity target) {
        return target.m_142066_();
    }

    /** Whether others may pick this entity as an enemy. */
    public boolean m_142066_() {
        return !this.m_20147_() && !this.m_5833_() && this.m_6084_();
    }

    public boolean m_7327_(Entity target) {
        if (target instanceof LivingEntity living) {
            this.lastHurtMob = living;
            this.lastHurtMobTimestamp = this.f_19797_;
        }
        return false;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) {
            return false;
        }
        Vec3 from = this.m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82557_(from) > 128.0D * 128.0D) {
            return false;
        }
        return this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    @Nullable
    public LivingEntity m_21188_() {
        return this.lastHurtByMob;
    }

    public int m_21213_() {
        return this.lastHurtByMobTimestamp;
    }

    @Nullable
    public LivingEntity m_21214_() {
        return this.lastHurtMob;
    }

    public int m_21215_() {
        return this.lastHurtMobTimestamp;
    }

    public void m_7938_(Entity picked, int count) {
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance instance) {
        return this.m_147207_(instance, null);
    }

    /**
     * Posts MobEffectEvent.Added, then applies an instant effect at once or keeps the instance
     * (a stronger or longer one is merged into the current instance of the same effect).
     */
    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        // No Forge applicability check is made first, unlike Minecraft, where an entity that
        // cannot be affected refuses the effect.
        MobEffect effect = instance.m_19544_();
        MobEffectInstance old = this.activeEffects.get(effect);
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
        if (effect.m_8093_()) {
            // Minecraft stores an instant effect and applies it on the next effect tick, but here
            // it is applied at once and never stored.
            effect.m_19461_(source, source, this, instance.m_19564_(), 1.0D);
            return true;
        }
        if (old == null) {
            this.activeEffects.put(effect, instance);
            effect.addAttributeModifiers(this, this.attributes, instance.m_19564_());
            return true;
        }
        // As vanilla: the instance met before the event is merged in place (a handler may have replaced it).
        int oldAmplifier = old.m_19564_();
        if (old.update(instance)) {
            effect.removeAttributeModifiers(this, this.attributes, oldAmplifier);
            effect.addAttributeModifiers(this, this.attributes, old.m_19564_());
        }
        // This is always true here, while Minecraft returns false when the new instance does not
        // change the current one.
        return true;
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return this.activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = this.activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.removeAttributeModifiers(this, this.attributes, removed.m_19564_());
        return true;
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(this.activeEffects.values())) {
            if (this.activeEffects.get(instance.m_19544_()) != instance) {
                continue;
            }
            if (!instance.tick(this)) {
                this.m_21195_(instance.m_19544_());
            }
        }
    }

    // ---- equipment ----

    /** The slot an item is worn in: the item's own (Forge getEquipmentSlot), shields in the off hand, else the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        if (stack.m_41619_()) {
            return EquipmentSlot.MAINHAND;
        }
        EquipmentSlot worn = stack.m_41720_().getEquipmentSlot(stack);
        if (worn != null) {
            return worn;
        }
        Object key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.toString().endsWith(":shield") ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return this.m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return this.m_6844_(EquipmentSlot.MAINHAND);
    }

    /** Moves the attribute modifiers of changed equipment: the old item's are removed, the new item's added. */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = this.lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = this.m_6844_(slot);
            if (last.m_41619_() && now.m_41619_() || ItemStack.m_150942_(last, now)) {
                continue;
            }
            if (!last.m_41619_()) {
                for (Map.Entry<Attribute, AttributeModifier> entry : last.m_41638_(slot).entries()) {
                    AttributeInstance instance = this.m_21051_(entry.getKey());
                    if (instance != null) {
                        instance.m_22120_(entry.getValue().m_22209_());
                    }
                }
            }
            if (!now.m_41619_()) {
                for (Map.Entry<Attribute, AttributeModifier> entry : now.m_41638_(slot).entries()) {
                    AttributeInstance instance = this.m_21051_(entry.getKey());
                    if (instance != null) {
                        instance.m_22120_(entry.getValue().m_22209_());
                        instance.m_22118_(entry.getValue());
                    }
                }
            }
            this.lastEquipment.put(slot, now.m_41777_());
        }
        if (this.health > this.m_21233_()) {
            this.health = this.m_21233_();
        }
    }

    // ---- swing ----

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        if (!this.swinging || this.f_20913_ >= 3 || this.f_20913_ < 0) {
            this.f_20913_ = -1;
            this.swinging = true;
        }
    }

    public void m_6674_(InteractionHand hand) {
        this.m_21011_(hand, false);
    }

    // ---- tick ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) {
            return;
        }
        if (this.invulnerableTime > 0) {
            this.invulnerableTime--;
        }
        if (this.lastHurtByPlayerTime > 0) {
            this.lastHurtByPlayerTime--;
        }
        if (this.lastHurtByMob != null && (!this.lastHurtByMob.m_6084_() || this.f_19797_ - this.lastHurtByMobTimestamp > 100)) {
            this.lastHurtByMob = null;
        }
        if (this.lastHurtMob != null && !this.lastHurtMob.m_6084_()) {
            this.lastHurtMob = null;
        }
        if (this.swinging) {
            this.f_20913_++;
            if (this.f_20913_ >= 6) {
                this.f_20913_ = 0;
                this.swinging = false;
            }
        }
        this.tickEffects();
        this.updateEquipmentModifiers();
        if (this.m_213877_()) {
            return;
        }
        if (this.health <= 0.0F && !this.dead) {
            this.m_142687_(RemovalReason.KILLED);
            return;
        }
        this.m_6140_();
        this.travel();
    }

    /** The server-side AI step; a Mob runs its goals here. */
    protected void m_6140_() {
    }

    /** Applies this tick's motion. */
    protected void travel() {
        this.moveWithPhysics(0.08D, 0.91D);
    }

    // ---- save / load ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only health and equipment are saved. Minecraft also saves active effects and absorption,
        // and its Mob stores equipment as ArmorItems and HandItems lists.
        tag.m_128347_("Health", this.health);
        CompoundTag items = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = this.m_6844_(slot);
            if (!stack.m_41619_()) {
                items.m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag()));
            }
        }
        tag.m_128365_("Equipment", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Equipment")) {
            CompoundTag items = tag.m_128469_("Equipment");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (items.m_128441_(slot.m_20751_())) {
                    this.m_8061_(slot, ItemStack.m_41712_(items.m_128469_(slot.m_20751_())));
                }
            }
        }
        if (tag.m_128441_("Health")) {
            // The value is not clamped as m_21153_ would clamp it, unlike Minecraft's load, so a
            // value above the maximum stays until the tick's equipment step trims it.
            this.health = (float) tag.m_128459_("Health");
        }
    }
}
