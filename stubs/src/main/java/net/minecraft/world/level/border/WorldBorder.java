// Stand-in for Minecraft's WorldBorder: the default square border, 59,999,968 blocks across, centred on 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /**
     * The size is fixed, unlike Minecraft's resizable border.
     */
    private final double size = 5.9999968E7D;

    /** isWithinBounds: the whole block lies inside the border. */
    public boolean m_61937_(BlockPos pos) {
        double half = this.size / 2.0D;
        return pos.m_123341_() + 1 > -half && pos.m_123341_() < half
                && pos.m_123343_() + 1 > -half && pos.m_123343_() < half;
    }
}
