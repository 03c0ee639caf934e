/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks; a delay below one tick means the next tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }
    /** Stand-in internal: one server tick. */
    public void tick() {
        tick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (!t.cancelled && t.next <= tick) {
                try {
                    t.runnable.run();
                } catch (Throwable e) {
                    System.out.println("A scheduled task generated an exception");
                    e.printStackTrace(System.out);
                }
                if (t.period > 0) t.next = tick + t.period; else t.cancelled = true;
            }
            if (t.cancelled) tasks.remove(t);
        }
    }
}
