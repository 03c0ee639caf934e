/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final Block clicked;
    public PlayerInteractEvent(Player player, Action action, Block clicked) { this.player = player; this.action = action; this.clicked = clicked; }
    public Player getPlayer() { return player; }
    public Action getAction() { return action; }
    public Block getClickedBlock() { return clicked; }
}
