// Stand-in for Forge's DeferredRegister: SKELETON, members to be added.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
