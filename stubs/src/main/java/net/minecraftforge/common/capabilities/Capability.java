// Stand-in for Forge's Capability: a named capability token compared by identity.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;

    /** Host: capabilities are created once, in ForgeCapabilities. */
    public Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
