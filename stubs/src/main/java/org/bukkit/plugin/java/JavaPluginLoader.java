/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.plugin.java;

import org.bukkit.plugin.PluginLoader;

public class JavaPluginLoader implements PluginLoader {}
