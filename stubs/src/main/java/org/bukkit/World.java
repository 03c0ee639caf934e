/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** A flat world: every block below y=64 is grass, the rest air until set. */
public class World {
    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Always 0, 64, 0 with no yaw in this stub, while Bukkit returns the spawn point stored for
     * the world.
     */
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z, y < 64 ? Material.GRASS : Material.AIR));
    }
    public Block getHighestBlockAt(Location l) {
        int y = 63;
        for (Block b : blocks.values())
            if (b.getX() == l.getBlockX() && b.getZ() == l.getBlockZ() && b.getType() != Material.AIR && b.getY() > y) y = b.getY();
        return getBlockAt(l.getBlockX(), y + 1, l.getBlockZ());
    }
    public List<Entity> getEntities() { return new ArrayList<>(entities); }
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player) players.add((Player) e);
        return players;
    }
    /** Stand-in internal: keeps the entity list in step with teleports and removals. */
    public void track(Entity e, boolean add) { entities.remove(e); if (add) entities.add(e); }
    public Entity spawnEntity(Location l, EntityType type) {
        Entity e = type == EntityType.PRIMED_TNT ? new TNTPrimed() : type == EntityType.ARROW ? new Arrow() : new LivingEntity(type.name());
        e.teleport(l);
        return e;
    }
    public LivingEntity spawnCreature(Location l, CreatureType type) { return (LivingEntity) spawnEntity(l, EntityType.valueOf(type.name())); }
    /**
     * Direction, speed and spread are ignored in this stub, while Bukkit launches the arrow along
     * the direction at that speed with that spread.
     */
    public Arrow spawnArrow(Location l, Vector direction, float speed, float spread) { return (Arrow) spawnEntity(l, EntityType.ARROW); }
    public Item dropItem(Location l, ItemStack stack) {
        Item item = new Item(stack);
        item.teleport(l);
        return item;
    }
    public Item dropItemNaturally(Location l, ItemStack stack) {
        Location at = l.clone();
        at.setX(at.getX() + Math.random() * 0.5 - 0.25);
        at.setZ(at.getZ() + Math.random() * 0.5 - 0.25);
        return dropItem(at, stack);
    }
}
