/*
 * Stand-in for the server's API: keeps the listeners' event handlers and calls them.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {}

    private final List<Handler> handlers = new ArrayList<>();

    /** Registers each public method of the listener that is marked @EventHandler. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
    }

    /**
     * Calls each handler that takes this kind of event, in EventPriority order, then in the order
     * registered. A handler that throws is logged and the rest still run.
     */
    public void callEvent(Event event) {
        handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .forEach(handler -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (ReflectiveOperationException e) {
                        Logger.getLogger(handler.plugin().getName()).log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), e);
                    }
                });
    }
}
