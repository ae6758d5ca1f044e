// Stand-in for Minecraft's MobEffectInstance: an effect with remaining duration, amplifier and display flags.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    /**
     * Merges a newly added instance of the same effect into this one: a higher amplifier replaces
     * amplifier and duration, an equal amplifier with a longer duration extends it. True if anything changed.
     */
    public boolean update(MobEffectInstance other) {
        if (other.effect != effect) {
            return false;
        }
        boolean changed = false;
        // Minecraft keeps a weaker instance with a longer duration as a hidden effect that comes
        // back when the stronger one runs out; this stub drops it.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient && (!other.ambient || changed)) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /**
     * One tick on {@code entity}: runs the effect's action when due, then counts down.
     * Returns true while the instance is still active (remaining duration above zero).
     */
    public boolean tick(LivingEntity entity) {
        // Minecraft treats a duration of -1 as infinite and keeps ticking it; here such an
        // instance ends at once.
        if (duration > 0) {
            if (effect.isDurationEffectTick(duration, amplifier)) {
                effect.applyEffectTick(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MobEffectInstance other && effect == other.effect
                && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && visible == other.visible && showIcon == other.showIcon);
    }

    @Override
    public int hashCode() {
        int h = effect.hashCode();
        h = 31 * h + duration;
        h = 31 * h + amplifier;
        return 31 * h + (ambient ? 1 : 0);
    }

    @Override
    public String toString() {
        // Unlike Minecraft's text, this never adds the "Particles: false" or "Show Icon: false"
        // parts for hidden instances.
        String text = amplifier > 0
                ? effect.getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration
                : effect.getDescriptionId() + ", Duration: " + duration;
        return ambient ? text + ", Ambient: true" : text;
    }
}
