// Stand-in for Forge's RegisterEvent: the mod-bus registry phase; each DeferredRegister fills its entries on it.
package net.minecraftforge.registries;

/**
 * Carries no registry key, unlike Forge's.
 */
public class RegisterEvent extends net.minecraftforge.eventbus.api.Event {
    public RegisterEvent() {
    }
}
