/*
 * Declares the allied wizard entity type on a deferred register and, on the same bus, listens for
 * the attribute-creation event that gives that type its base attributes. A single call to register
 * wires both.
 */
package org.lantenor.registry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.lantenor.entity.AlliedWizardEntity;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lantenor");

    /**
     * Registered as lantenor:allied_wizard. CREATURE places it in the passive-mob spawn
     * category.
     */
    public static final RegistryObject<EntityType<AlliedWizardEntity>> ALLIED_WIZARD = ENTITIES.register("allied_wizard",
            () -> EntityType.Builder.<AlliedWizardEntity>m_20704_(AlliedWizardEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("allied_wizard")
    );

    /**
     * The registry and the listener both need the mod event bus; the attribute event fires after
     * entity types are registered, so ALLIED_WIZARD.get() inside the listener resolves.
     */
    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
        eventBus.addListener(ModEntities::registerAttributes);
    }

    /**
     * Without these attributes a spawned wizard has no health, speed or follow range.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // Pairs the registered type with the attributes supplied by
        // AlliedWizardEntity.createAttributes.
        event.put(ALLIED_WIZARD.get(), AlliedWizardEntity.createAttributes().m_22265_());
    }
}
