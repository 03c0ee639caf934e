/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() {}
    public static void unregisterAll(Listener listener) { Bukkit.getServer().getPluginManager().unregisterAll(listener); }
}
