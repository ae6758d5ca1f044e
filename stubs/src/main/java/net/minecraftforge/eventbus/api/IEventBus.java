// Stand-in for Forge's IEventBus: register listeners and post events to them.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener whose event type is found from the consumer itself (lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    /** Adds a listener for an explicit event type. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Registers the static (for a Class) or instance @SubscribeEvent methods of the target. */
    void register(Object target);

    /** Calls every matching listener in priority order; returns true when the event ends canceled. */
    boolean post(Event event);
}
