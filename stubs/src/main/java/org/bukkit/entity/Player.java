/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private boolean op, online = true;
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory open;

    public Player(String name) { super("PLAYER"); this.name = name; }
    public String getName() { return name; }
    public String getDisplayName() { return name; }
    /**
     * In this stub a message is printed to standard output with colour codes stripped, unlike
     * Bukkit, which sends it to the player's client.
     */
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", "")); }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setDead(boolean dead) { this.dead = dead; }
    public PlayerInventory getInventory() { return inventory; }
    public void openInventory(Inventory inventory) { open = inventory; }
    public Inventory getOpenInventory() { return open; }
    public void closeInventory() { open = null; }
    @Override public String toString() { return name; }
}
