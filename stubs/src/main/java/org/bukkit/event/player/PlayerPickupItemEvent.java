/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerPickupItemEvent extends Event {
    private final Player player;
    private final Item item;
    public PlayerPickupItemEvent(Player player, Item item) { this.player = player; this.item = item; }
    public Player getPlayer() { return player; }
    public Item getItem() { return item; }
}
