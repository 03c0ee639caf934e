/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type;
    private byte data;

    public Block(World world, int x, int y, int z, Material type) { this.world = world; this.x = x; this.y = y; this.z = z; this.type = type; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; this.data = 0; }
    public byte getData() { return data; }
    public void setData(byte data, boolean applyPhysics) { this.data = data; }
    public Location getLocation() { return new Location(world, x, y, z); }
    @Override public String toString() { return type + ":" + data + " at " + x + " " + y + " " + z; }
}
