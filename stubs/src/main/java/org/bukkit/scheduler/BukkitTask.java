/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(Runnable runnable, long next, long period) { this.runnable = runnable; this.next = next; this.period = period; }
    public void cancel() { cancelled = true; }
}
