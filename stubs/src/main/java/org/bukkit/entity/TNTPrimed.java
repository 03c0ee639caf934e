/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;

/** Explodes when its fuse has run out. */
public class TNTPrimed extends Entity {
    private int fuse = 80;
    public void setFuseTicks(int ticks) { fuse = ticks; }
    @Override public void tick() { if (fuse-- <= 0) ((CraftServer) Bukkit.getServer()).explode(this); }
}
