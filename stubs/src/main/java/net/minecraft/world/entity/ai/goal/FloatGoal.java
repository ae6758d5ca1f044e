// Stand-in for Minecraft's FloatGoal: keeps its mob rising while it is in a fluid.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.JUMP));
    }

    /** canUse: the mob's feet are in water or lava. */
    @Override
    public boolean m_8036_() {
        BlockPos feet = BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        return !mob.m_9236_().m_6425_(feet).m_76178_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /** Swims up: 0.04 blocks per tick, most ticks (80%). */
    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188501_() < 0.8F) {
            // Vanilla jumps through the jump control instead.
            mob.m_6034_(mob.m_20185_(), mob.m_20186_() + 0.04D, mob.m_20189_());
        }
    }
}
