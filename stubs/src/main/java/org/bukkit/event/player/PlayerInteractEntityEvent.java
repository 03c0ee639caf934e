/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerInteractEntityEvent extends Event {
    private final Player player;
    private final Entity clicked;
    public PlayerInteractEntityEvent(Player player, Entity clicked) { this.player = player; this.clicked = clicked; }
    public Player getPlayer() { return player; }
    public Entity getRightClicked() { return clicked; }
}
