// Stand-in of Paper's PluginManager: the plug-ins present, and the @EventHandler methods that events reach.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Map.Entry<Method, Listener>> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(String name, Plugin plugin) { plugins.put(name, plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }

    /**
     * The plugin is ignored, so handlers stay after it is disabled, unlike Paper.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(method, listener));
        }
    }

    /**
     * Runs handlers in registration order, without Paper's priorities.
     */
    public void callEvent(Object event) {
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getKey().invoke(handler.getValue(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
