// Stand-in for Minecraft's Entity: position, box from the type's size, ids, motion, removal, persistent data, save/load and dimension change.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements net.minecraft.world.Nameable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    /** Why an entity left its level. */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19862_;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private float maxUpStep = 0.6F;
    @Nullable
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    // ---- identity and type ----

    public EntityType<?> m_6095_() {
        return this.type;
    }

    public int m_19879_() {
        return this.id;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public Level m_9236_() {
        return this.level;
    }

    /** Host: moves the entity to another level object (dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return this.level == null ? null : this.level.m_7654_();
    }

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    /** Forge: per-entity data kept across save and load under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (this.persistentData == null) {
            this.persistentData = new CompoundTag();
        }
        return this.persistentData;
    }

    /** The synched-data definition hook, called from the constructor. */
    protected void m_8097_() {
    }

    public Component m_7755_() {
        return Component.m_237115_(this.type.getDescriptionId());
    }

    @Override
    public Component m_5446_() {
        return this.m_7755_();
    }

    @Nullable
    public Team m_5647_() {
        // This always gives null here, so m_7307_ is always false; Minecraft looks the entity up
        // on the level's scoreboard.
        return null;
    }

    public boolean m_7307_(Entity other) {
        Team team = this.m_5647_();
        return team != null && team.equals(other.m_5647_());
    }

    // ---- position, rotation, size ----

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    public Vec3 m_20182_() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(this.x, this.y, this.z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
    }

    public void m_6021_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.yRot, this.xRot);
    }

    public float m_146908_() {
        return this.yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public float m_20205_() {
        return this.type.getWidth();
    }

    public float m_20206_() {
        return this.type.getHeight();
    }

    /** Eye height above the feet; most entities see from 85 % of their height. */
    protected float eyeHeight() {
        return this.m_20206_() * 0.85F;
    }

    public double m_20188_() {
        return this.y + this.eyeHeight();
    }

    public Vec3 m_146892_() {
        return new Vec3(this.x, this.m_20188_(), this.z);
    }

    public AABB m_20191_() {
        double half = this.m_20205_() / 2.0D;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.m_20206_(), this.z + half);
    }

    public Vec3 m_20154_() {
        float pitch = this.xRot * ((float) Math.PI / 180F);
        float yaw = -this.yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        return this.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public double m_20280_(Entity other) {
        return this.m_20275_(other.x, other.y, other.z);
    }

    /** True when the two entities' boxes (each grown by {@code grow}) overlap. */
    protected boolean boxesTouch(Entity other, double grow) {
        double a = this.m_20205_() / 2.0D + grow;
        double b = other.m_20205_() / 2.0D + grow;
        return Math.abs(this.x - other.x) < a + b
                && Math.abs(this.z - other.z) < a + b
                && this.y - grow < other.y + other.m_20206_() + grow
                && other.y - grow < this.y + this.m_20206_() + grow;
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.m_82520_(x, y, z);
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected boolean hasNoGravity() {
        return this.noGravity;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    /** True when the block at the position has a collision shape. */
    protected boolean isSolidAt(BlockPos pos) {
        return !this.level.m_8055_(pos).m_60812_(this.level, pos).m_83281_();
    }

    /**
     * Plain movement of one tick: moves by the delta movement, blocked by solid blocks (stepping up
     * at most the max step height), falling with {@code gravity} and slowed by {@code drag}.
     */
    protected void moveWithPhysics(double gravity, double drag) {
        Vec3 motion = this.deltaMovement;
        double nx = this.x + motion.f_82479_;
        double nz = this.z + motion.f_82481_;
        this.f_19862_ = false;
        if (motion.f_82479_ != 0.0D || motion.f_82481_ != 0.0D) {
            BlockPos feet = BlockPos.m_274561_(nx, this.y + 0.01D, nz);
            if (this.isSolidAt(feet) || this.isSolidAt(feet.m_7494_())) {
                double stepTop = Math.floor(this.y + 0.01D) + 1.0D;
                boolean canStep = this.onGround && stepTop - this.y <= this.maxUpStep + 1.0E-4D
                        && !this.isSolidAt(feet.m_7494_()) && !this.isSolidAt(feet.m_7494_().m_7494_());
                if (canStep) {
                    this.y = stepTop;
                } else {
                    this.f_19862_ = true;
                    nx = this.x;
                    nz = this.z;
                }
            }
        }
        double ny = this.y + motion.f_82480_;
        double vy = motion.f_82480_;
        boolean landed = false;
        if (vy <= 0.0D) {
            BlockPos below = BlockPos.m_274561_(nx, ny - 1.0E-4D, nz);
            if (this.isSolidAt(below)) {
                ny = below.m_123342_() + 1.0D;
                vy = 0.0D;
                landed = true;
            }
        } else if (this.isSolidAt(BlockPos.m_274561_(nx, ny + this.m_20206_(), nz))) {
            ny = this.y;
            vy = 0.0D;
        }
        if (landed && this.f_19789_ > 0.0F) {
            this.f_19789_ = 0.0F;
        } else if (!landed && vy < 0.0D) {
            this.f_19789_ -= (float) vy;
        }
        this.onGround = landed;
        this.x = nx;
        this.y = ny;
        this.z = nz;
        if (!this.noGravity && !landed) {
            vy -= gravity;
        }
        double friction = landed ? drag * 0.6D : drag;
        this.deltaMovement = new Vec3(motion.f_82479_ * friction, vy * 0.98D, motion.f_82481_ * friction);
    }

    // ---- state ----

    public boolean m_6144_() {
        return this.shiftKeyDown;
    }

    /** Host: sets sneaking. */
    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20147_() {
        return this.invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_6084_() {
        return !this.m_213877_();
    }

    public boolean m_213877_() {
        return this.removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        // This only marks the entity; Minecraft's removal also dismounts riders and passengers and
        // tells the level, which then drops the entity.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
        this.invalidateCaps();
    }

    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    public boolean m_20363_(Entity passenger) {
        return false;
    }

    public void m_8127_() {
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // This plays even for a silent entity, unlike Minecraft, which skips the sound for silent
        // ones.
        this.level.m_6263_(null, this.x, this.y, this.z, sound, SoundSource.NEUTRAL, volume, pitch);
    }

    public void m_213846_(Component message) {
    }

    /** Permission level used by {@link #m_20203_()}; players override it. */
    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack m_20203_() {
        ServerLevel serverLevel = this.level instanceof ServerLevel s ? s : null;
        return new CommandSourceStack(this.m_20194_(), serverLevel, this.m_20182_(), this.getPermissionLevel(),
                this.m_7755_().getString(), this);
    }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || this.level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(this.level, this.x, this.y, this.z, stack);
        item.m_32060_();
        this.level.m_7967_(item);
        return item;
    }

    // ---- tick ----

    public void m_8119_() {
        // Here the tick count rises inside tick itself; in Minecraft the level raises it before
        // calling tick, and tick runs the base tick's fire, fluid and portal handling.
        this.f_19797_++;
    }

    // ---- save / load ----

    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation go out as single doubles here, while Minecraft saves them
        // as the lists Pos, Motion and Rotation, so tags from one do not load correctly in the
        // other.
        tag.m_128347_("PosX", this.x);
        tag.m_128347_("PosY", this.y);
        tag.m_128347_("PosZ", this.z);
        tag.m_128347_("MotionX", this.deltaMovement.f_82479_);
        tag.m_128347_("MotionY", this.deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", this.deltaMovement.f_82481_);
        tag.m_128347_("Yaw", this.yRot);
        tag.m_128347_("Pitch", this.xRot);
        tag.m_128347_("FallDistance", this.f_19789_);
        tag.m_128379_("OnGround", this.onGround);
        tag.m_128379_("Invulnerable", this.invulnerable);
        tag.m_128379_("NoGravity", this.noGravity);
        tag.m_128362_("UUID", this.uuid);
        if (this.persistentData != null) {
            tag.m_128365_("ForgeData", this.persistentData);
        }
        this.m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        this.m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        this.m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.yRot = (float) tag.m_128459_("Yaw");
        this.xRot = (float) tag.m_128459_("Pitch");
        this.f_19789_ = (float) tag.m_128459_("FallDistance");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        this.m_7378_(tag);
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    // ---- Forge: capabilities and dimension change ----

    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        // This is always empty here; Forge's entities return any capability attached to them, and
        // invalidateCaps and reviveCaps act on those.
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
    }

    public void reviveCaps() {
    }

    /**
     * Forge: moves this entity to {@code destination}. The teleporter gives the portal info (a
     * default one keeps position, motion and rotation) and places the entity; placing removes it
     * from the old level, sets the level and position, and adds it to the new level.
     */
    @Nullable
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        if (!(this.level instanceof ServerLevel origin) || this.m_213877_()) {
            return null;
        }
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(this.m_20182_(), this.deltaMovement, this.yRot, this.xRot));
        if (info == null) {
            return null;
        }
        Function<Boolean, Entity> reposition = spawnPortal -> {
            origin.removeEntityHost(this);
            this.setLevel(destination);
            this.m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_,
                    info.f_77678_, info.f_77679_);
            this.m_20256_(info.f_77677_);
            destination.m_7967_(this);
            return this;
        };
        // Forge first fires a travel event that can cancel the move, then builds a fresh entity in
        // the destination and removes this one with CHANGED_DIMENSION; here no event fires and the
        // same object moves.
        return teleporter.placeEntity(this, origin, destination, this.yRot, reposition);
    }
}
