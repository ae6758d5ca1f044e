// Stand-in for Forge's ModConfig: one registered config (type, spec, file name, owning mod).
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final String modId;

    /**
     * Only stores the four values, whereas Forge's constructor also hands the new config to its
     * config tracker.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String fileName, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public String getModId() {
        return modId;
    }
}
