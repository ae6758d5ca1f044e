// Stand-in for Forge's EventBus: a plain in-process event bus with priorities and cancellation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    /**
     * One listener. eventType is null for a consumer whose type could not be read up front; such a
     * listener learns per event class whether its consumer accepts the event (see invoke).
     */
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> eventType;
        final Consumer<Event> consumer;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> consumer) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.eventType = eventType;
            this.consumer = consumer;
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        // Forge resolves the event type here and throws if it cannot; this stub defers it to
        // posting.
        add(new Listener(priority, false, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    private void add(Listener listener) {
        // Stable insertion by priority keeps registration order within one priority.
        int index = 0;
        while (index < listeners.size() && listeners.get(index).priority.ordinal() <= listener.priority.ordinal()) {
            index++;
        }
        listeners.add(index, listener);
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Method> methods = new ArrayList<>();
        // Unlike Forge, which takes public methods including inherited ones, this takes every
        // declared method, private too, and none inherited.
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                methods.add(method);
            }
        }
        // Declared-method order is unspecified; sort by name for a repeatable order.
        methods.sort(Comparator.comparing(Method::getName));
        for (Method method : methods) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            Object instance = isClass ? null : target;
            Consumer<Event> call = event -> {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException runtime) throw runtime;
                    if (cause instanceof Error error) throw error;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            };
            add(new Listener(annotation.priority(), annotation.receiveCanceled(), params[0], call));
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            if (listener.eventType != null) {
                if (listener.eventType.isInstance(event)) {
                    listener.consumer.accept(event);
                }
            } else {
                invokeUntyped(listener, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A lambda or method reference's accept(Object) casts its argument to the listener's event
     * type before running any of the listener's code. A ClassCastException thrown by that cast
     * (its top stack frame is the lambda class itself, or this method when the JVM hides lambda
     * frames) means "not my event type"; the answer is cached per event class. Any other
     * ClassCastException comes from inside the listener and is rethrown.
     */
    private void invokeUntyped(Listener listener, Event event) {
        Class<?> eventClass = event.getClass();
        Boolean known = listener.accepts.get(eventClass);
        if (known != null && !known) {
            return;
        }
        try {
            listener.consumer.accept(event);
            if (known == null) {
                listener.accepts.put(eventClass, Boolean.TRUE);
            }
        } catch (ClassCastException e) {
            if (known == null && isCastOfArgument(e, listener)) {
                listener.accepts.put(eventClass, Boolean.FALSE);
                return;
            }
            throw e;
        }
    }

    private static boolean isCastOfArgument(ClassCastException e, Listener listener) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return false;
        }
        StackTraceElement top = trace[0];
        if (top.getClassName().equals(listener.consumer.getClass().getName())) {
            return true;
        }
        return top.getClassName().equals(EventBus.class.getName()) && top.getMethodName().equals("invokeUntyped");
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
