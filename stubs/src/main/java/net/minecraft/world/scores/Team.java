// Stand-in for Minecraft's Team: a scoreboard team an entity may belong to (no scoreboard here, so entities have none).
package net.minecraft.world.scores;

public abstract class Team {
}
