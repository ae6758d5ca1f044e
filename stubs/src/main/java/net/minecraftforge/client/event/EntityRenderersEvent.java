// Stand-in for Forge's EntityRenderersEvent: RegisterRenderers keeps each entity type's renderer factory.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public abstract class EntityRenderersEvent extends net.minecraftforge.eventbus.api.Event {
    /** Host registry filled by RegisterRenderers, read by the client stand-in. */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();

    /** Host: the renderer factory registered for a type, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRendererProvider<T> getRenderer(EntityType<? extends T> type) {
        return (EntityRendererProvider<T>) RENDERERS.get(type);
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            RENDERERS.put(entityType, provider);
        }
    }
}
