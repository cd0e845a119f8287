// Stand-in for Paper's API: enables and disables plug-ins and hands events to their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    private final List<JavaPlugin> enabled = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(final JavaPlugin plugin) {
        enabled.add(plugin);
        plugin.onEnable();
    }

    public void disablePlugin(final JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    public void disablePlugins() {
        List.copyOf(enabled).forEach(this::disablePlugin);
    }

    public void registerEvents(final Listener listener, final JavaPlugin plugin) {
        // Only public methods count here; Bukkit also registers non-public handlers declared in
        // the listener's class.
        for (final Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    // ignoreCancelled handlers skip a cancelled event.
    public void callEvent(final Object event) throws ReflectiveOperationException {
        for (final Handler handler : List.copyOf(handlers)) {
            final Method method = handler.method();
            final boolean skip = method.getAnnotation(EventHandler.class).ignoreCancelled()
                    && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (!skip && method.getParameterTypes()[0].isInstance(event)) {
                // An exception from a handler propagates here, while Bukkit logs it and goes on.
                method.invoke(handler.listener(), event);
            }
        }
    }
}
