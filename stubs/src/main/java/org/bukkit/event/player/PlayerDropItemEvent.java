/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDropItemEvent extends Event {
    private final Player player;
    private final Item drop;
    public PlayerDropItemEvent(Player player, Item drop) { this.player = player; this.drop = drop; }
    public Player getPlayer() { return player; }
    public Item getItemDrop() { return drop; }
}
