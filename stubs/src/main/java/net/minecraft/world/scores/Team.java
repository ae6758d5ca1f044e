// Stand-in for Minecraft's Team: SKELETON, members to be added.
package net.minecraft.world.scores;

public abstract class Team {
}
