// Stand-in for Minecraft's VoxelShape: a block's collision shape as a list of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** The shape with no boxes (air, fluids, plants). */
    public static VoxelShape empty() {
        // Minecraft provides these factories on Shapes, not on VoxelShape.
        return EMPTY;
    }

    /** The full unit cube (stone and other solid blocks). */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
