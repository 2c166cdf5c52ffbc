// Stand-in for Forge's event bus: calls the @SubscribeEvent methods of registered objects.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus {
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Registers every public method annotated with @SubscribeEvent that takes one event. */
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            // Other parameter counts are skipped silently; Forge throws IllegalArgumentException
            // for them and for non-Event parameters.
            if (subscription != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(target, method, subscription.priority()));
            }
        }
    }

    public void unregister(Object target) {
        handlers.removeIf(handler -> handler.target() == target);
    }

    /** Calls each handler that takes this event, HIGHEST priority first; returns false (not cancelled). */
    public boolean post(Event event) {
        for (Handler handler : handlers.stream().sorted(Comparator.comparing(Handler::priority)).toList()) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.target(), event);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Always false, even for a cancelable event, where Forge returns whether a handler
        // cancelled it.
        return false;
    }

    private record Handler(Object target, Method method, EventPriority priority) {}
}
