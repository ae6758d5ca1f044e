// Stand-in for Minecraft's MinecraftServer: three flat levels, a player list, commands and the tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    private final Path runDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean stopped;

    /** Host ctor: creates the overworld, the nether and the end. */
    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
    }

    /** getLevel: null for an unknown dimension. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(new ArrayList<>(levels.values()));
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the server console, permission level 4. */
    public CommandSourceStack m_129893_() {
        // Minecraft places the console at the overworld spawn point; this stub always uses
        // Vec3.f_82478_.
        return new CommandSourceStack(this, m_129783_(), Vec3.f_82478_, 4, "Server", null);
    }

    /** Host: runs a command line (without the slash) as the given source. */
    public int runCommand(CommandSourceStack source, String commandLine) {
        return commands.performPrefixedCommand(source, commandLine);
    }

    /**
     * Host: one server tick. ServerTickEvent START, the tick counter advances, every level ticks
     * (its entities, players included, whose own tick runs their inventory), then ServerTickEvent END.
     */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host: posts ServerStoppingEvent once. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // Only ServerStoppingEvent is posted: nothing is saved and no ServerStoppedEvent follows,
        // unlike the real shutdown.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
    }
}
