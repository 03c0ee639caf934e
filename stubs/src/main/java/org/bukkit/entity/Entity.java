/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private Location location;
    protected boolean dead;

    public int getEntityId() { return id; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean teleport(Location l) {
        if (location != null) location.getWorld().track(this, false);
        location = l.clone();
        location.getWorld().track(this, true);
        return true;
    }
    public void remove() { dead = true; if (location != null) location.getWorld().track(this, false); }
    public boolean isDead() { return dead; }
    /** Stand-in internal: one server tick of this entity. */
    public void tick() {}
    @Override public String toString() { return getClass().getSimpleName() + "#" + id; }
}
