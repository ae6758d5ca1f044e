// Stand-in for Minecraft's Goal: one AI behaviour with the control flags it needs, run by a GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse: whether the goal may start now. */
    public abstract boolean m_8036_();

    /** canContinueToUse: whether a running goal keeps running; defaults to canUse. */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** Whether a goal of higher priority (lower number) may take over this goal's flags. */
    public boolean isInterruptable() {
        return true;
    }

    /** start */
    public void m_8056_() {
    }

    /** stop */
    public void m_8041_() {
    }

    /** requiresUpdateEveryTick: if false, the goal ticks every other tick only. */
    public boolean m_183429_() {
        return false;
    }

    /** tick */
    public void m_8037_() {
    }

    /** setFlags */
    public void m_7021_(EnumSet<Flag> newFlags) {
        flags.clear();
        flags.addAll(newFlags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
