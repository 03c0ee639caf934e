/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Hands each event to every registered @EventHandler method whose parameter type accepts it. */
public class PluginManager {
    private final List<Object[]> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
                m.setAccessible(true);
                handlers.add(new Object[] {listener, m});
            }
    }
    public void unregisterAll(Object listener) { handlers.removeIf(h -> h[0] == listener); }
    public <T extends Event> T callEvent(T event) {
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[1];
            if (!m.getParameterTypes()[0].isInstance(event)) continue;
            try {
                m.invoke(h[0], event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                System.out.println("Could not pass event " + event.getClass().getSimpleName() + " to " + h[0].getClass().getName());
                (e.getCause() == null ? e : e.getCause()).printStackTrace(System.out);
            }
        }
        return event;
    }
}
