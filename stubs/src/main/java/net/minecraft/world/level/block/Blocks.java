// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and flat world use, registered in ForgeRegistries.BLOCKS.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block AIR = register("air", new Block(true, false, false, Fluid.EMPTY));
    public static final Block STONE = register("stone", new Block(false, true, true, Fluid.EMPTY));
    public static final Block WATER = register("water", new Block(false, false, false, Fluid.WATER));
    /** LAVA */
    public static final Block f_49991_ = register("lava", new Block(false, false, false, Fluid.LAVA));
    /** FIRE */
    public static final Block f_50083_ = register("fire", new Block(false, false, false, Fluid.EMPTY));
    /** SOUL_FIRE */
    public static final Block f_50084_ = register("soul_fire", new Block(false, false, false, Fluid.EMPTY));
    /** CACTUS: blocks movement but is not a full sturdy cube. */
    public static final Block f_50128_ = register("cactus", new Block(false, true, false, Fluid.EMPTY));
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new Block(false, true, true, Fluid.EMPTY));
    /** CAMPFIRE: blocks movement but is not a full sturdy cube. */
    public static final Block f_50683_ = register("campfire", new Block(false, true, false, Fluid.EMPTY));
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = register("soul_campfire", new Block(false, true, false, Fluid.EMPTY));

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
