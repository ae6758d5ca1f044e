// Stand-in for Minecraft's EntityRendererProvider: a factory making an entity renderer from a context.
package net.minecraft.client.renderer.entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are built with; carries nothing here. */
    class Context {
        public Context() {
        }
    }
}
