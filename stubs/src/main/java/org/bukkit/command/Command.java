/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.command;

public class Command {
    private final String name, usage;
    public Command(String name, String usage) { this.name = name; this.usage = usage; }
    public String getName() { return name; }
    public String getUsage() { return usage; }
}
