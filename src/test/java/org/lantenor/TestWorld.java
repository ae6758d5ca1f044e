package org.lantenor;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

import org.lantenor.data.WizardOwnershipData;
import org.lantenor.entity.AlliedWizardEntity;
import org.lantenor.registry.ModEntities;

/**
 * Test helper: the stand-in server as the start runs it (one boot per test JVM), with players and
 * wizards placed the way the summon ritual leaves them.
 */
public final class TestWorld {
    public final MinecraftServer server;
    public final ServerLevel level;

    /**
     * Each instance boots through ModLoader.startServer with the given run directory and then
     * works in the level taken from that server.
     */
    public TestWorld(Path runDir) {
        this.server = ModLoader.startServer(runDir);
        this.level = this.server.m_129783_();
    }

    public ServerPlayer player(String name) {
        return this.server.m_6846_().addNewPlayer(name);
    }

    /** Spawns a wizard at the spot, owned and registered like a summoned one (no owner: null). */
    public AlliedWizardEntity wizard(ServerPlayer owner, double x, double y, double z) {
        // The owner is set before the wizard joins the level. The ownership record is written
        // after it joined and only when there is an owner, so a null owner leaves an unowned
        // wizard with no record.
        AlliedWizardEntity wizard = ModEntities.ALLIED_WIZARD.get().m_20615_(this.level);
        wizard.m_7678_(x, y, z, 0.0F, 0.0F);
        if (owner != null) {
            wizard.setOwner(owner);
        }
        this.level.m_7967_(wizard);
        if (owner != null) {
            WizardOwnershipData.get(this.server).register(owner.m_20148_(), wizard.m_20148_());
        }
        return wizard;
    }

    /**
     * One tickServer call per tick; zero or a negative count runs nothing.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            this.server.tickServer();
        }
    }
}
