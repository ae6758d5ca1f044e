// Stand-in for Minecraft's CommandSourceStack: who runs a command (console or player), its permission level, and the feedback sent to it.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final String textName;
    private final Entity entity;
    private final List<Component> messages = new ArrayList<>();

    /** entity is null for the server console. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel,
                              String textName, Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
    }

    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** sendSuccess: feedback to the source (the broadcast to other operators is not modelled). */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        deliver(message.get());
    }

    /** sendFailure: the message in red. */
    public void m_81352_(Component message) {
        deliver(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        messages.add(message);
        if (entity != null) {
            entity.m_213846_(message);
        }
    }

    /** Every success and failure message sent to this source, in order. */
    public List<Component> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Entity getEntity() {
        return entity;
    }
}
