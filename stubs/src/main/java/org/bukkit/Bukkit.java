/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static CraftServer server;
    private Bukkit() {}
    public static void setServer(CraftServer s) { server = s; }
    public static Server getServer() { return server; }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    public static boolean unloadWorld(World world, boolean save) { return server.unloadWorld(world, save); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    /**
     * The owner is ignored in this stub, while Bukkit makes the given holder the inventory's
     * owner.
     */
    public static Inventory createInventory(Player owner, int size, String title) { return new Inventory(size, title); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
}
