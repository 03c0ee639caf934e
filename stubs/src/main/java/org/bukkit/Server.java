/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();
    ConsoleCommandSender getConsoleSender();
}
