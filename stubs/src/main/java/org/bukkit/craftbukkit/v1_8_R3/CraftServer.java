/*
 * Stand-in for the CraftBukkit 1.8 (v1_8_R3) server (not the real one): it runs in the current folder,
 * makes the flat world "world", loads the jars in plugins/ and ticks twenty times a second. Console lines
 * run plugin commands as the console, or act for players as their clients would; see the README.
 */
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Object[]> commands = new HashMap<>();

    public static void main(String[] args) throws Exception { new CraftServer().run(); }

    public PluginManager getPluginManager() { return pluginManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public List<World> getWorlds() { return new ArrayList<>(worlds); }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }
    public World getWorld(String name) {
        // Names match case-sensitively in this stub, while CraftBukkit finds worlds ignoring case.
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }
    public World createWorld(WorldCreator creator) {
        World w = getWorld(creator.name());
        if (w == null) {
            // The world exists only in memory here, flat and empty, while CraftBukkit loads or
            // generates it from a folder of that name and fires world load events.
            worlds.add(w = new World(creator.name()));
            System.out.println("Preparing level \"" + w.getName() + "\"");
        }
        return w;
    }
    /** Refused for the first world and for a world with players in it. */
    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and no WorldUnloadEvent fires in this stub, while CraftBukkit
        // lets plugins cancel that event and saves the world when asked.
        if (world == worlds.get(0) || !world.getPlayers().isEmpty()) return false;
        return worlds.remove(world);
    }
    public int broadcastMessage(String message) {
        console.sendMessage(message);
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        return players.size();
    }

    private void run() throws Exception {
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) load(jar);
        System.out.println("Done; type a command");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null;) lines.add(l);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // With -Dmanualticks=true the loop never ticks by itself and only 'tick N' lines advance
        // time, while CraftBukkit always ticks about twenty times a second.
        boolean manual = Boolean.getBoolean("manualticks");
        long next = System.currentTimeMillis();
        while (true) {
            long wait = manual ? Long.MAX_VALUE : next - System.currentTimeMillis();
            String line = wait > 0 ? lines.poll(wait, TimeUnit.MILLISECONDS) : null;
            if (line != null) {
                if (!handle(line.trim())) break;
            } else if (!manual) {
                tick();
                next += 50;
            }
        }
        for (JavaPlugin p : plugins)
            try { p.onDisable(); } catch (Throwable e) { e.printStackTrace(System.out); }
        System.out.println("Server stopped");
        System.exit(0);
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            Map<String, Object> yml;
            try (InputStream in = loader.findResource("plugin.yml").openStream()) { yml = new Yaml().load(in); }
            System.out.println("Loading " + yml.get("name") + " v" + yml.get("version"));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
            try {
                // Only onEnable is called in this stub; CraftBukkit calls onLoad on every plugin
                // before enabling any of them.
                plugin.onEnable();
            } catch (Throwable e) {
                System.out.println("Error occurred while enabling " + yml.get("name") + "; it stays disabled");
                e.printStackTrace(System.out);
                pluginManager.unregisterAll(plugin);
                return;
            }
            plugins.add(plugin);
            Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.get("commands");
            if (cmds != null) cmds.forEach((name, c) -> commands.put(name, new Object[] {plugin,
                    new Command(name, c == null || c.get("usage") == null ? "" : c.get("usage").toString())}));
        } catch (Throwable e) {
            System.out.println("Could not load " + jar);
            e.printStackTrace(System.out);
        }
    }

    private void tick() {
        scheduler.tick();
        for (World w : getWorlds()) for (Entity e : w.getEntities()) if (!e.isDead()) e.tick();
    }

    /** Stand-in internal: primed TNT whose fuse has run out. */
    public void explode(Entity tnt) {
        World w = tnt.getWorld();
        Location l = tnt.getLocation();
        // Only the 27 blocks around the TNT and living entities within 4 blocks are hit in this
        // stub, each for a flat 4 damage, while a CraftBukkit TNT explosion reaches farther and
        // its damage falls off with distance.
        tnt.remove();
        List<Block> blocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            Block b = w.getBlockAt(l.getBlockX() + x, l.getBlockY() + y, l.getBlockZ() + z);
            if (b.getType() != Material.AIR) blocks.add(b);
        }
        EntityExplodeEvent e = fire(new EntityExplodeEvent(tnt, blocks));
        if (!e.isCancelled()) for (Block b : e.blockList()) b.setType(Material.AIR);
        for (Entity v : w.getEntities())
            if (v instanceof LivingEntity && !v.isDead() && v.getLocation().distance(l) <= 4) damage(tnt, (LivingEntity) v, DamageCause.ENTITY_EXPLOSION, 4);
    }

    private <T extends Event> T fire(T event) {
        pluginManager.callEvent(event);
        System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " passed"));
        return event;
    }

    private void damage(Entity damager, LivingEntity victim, DamageCause cause, double amount) {
        EntityDamageByEntityEvent e = fire(new EntityDamageByEntityEvent(damager, victim, cause, amount));
        if (!e.isCancelled()) victim.setHealth(Math.max(0, victim.getHealth() - e.getFinalDamage()));
        System.out.println(victim + " health " + victim.getHealth());
        if (victim.getHealth() <= 0 && !victim.isDead()) die(victim);
    }

    private void die(LivingEntity victim) {
        // Players get a plain EntityDeathEvent in this stub and their inventory is cleared without
        // dropping anything, while CraftBukkit fires a PlayerDeathEvent and drops the items unless
        // keepInventory is on.
        pluginManager.callEvent(new EntityDeathEvent(victim));
        victim.setHealth(0);
        if (victim instanceof Player) {
            ((Player) victim).getInventory().clear();
            ((Player) victim).setDead(true);
        } else victim.remove();
        System.out.println(victim + " died");
    }

    /** Runs a plugin command; false when no plugin has that command. */
    private boolean dispatch(CommandSender sender, String label, String[] args) {
        Object[] c = commands.get(label);
        if (c == null) return false;
        Command command = (Command) c[1];
        try {
            if (!((JavaPlugin) c[0]).onCommand(sender, command, label, args) && !command.getUsage().isEmpty())
                sender.sendMessage(command.getUsage().replace("<command>", label));
        } catch (Throwable e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace(System.out);
        }
        return true;
    }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    /** A player by name, or any entity by the id that "entities" prints. */
    private Entity entity(String target) {
        if (players.containsKey(target)) return players.get(target);
        for (World w : worlds) for (Entity e : w.getEntities()) if (String.valueOf(e.getEntityId()).equals(target)) return e;
        throw new IllegalArgumentException("no entity " + target);
    }

    private World world(String name) {
        World w = getWorld(name);
        if (w == null) throw new IllegalArgumentException("no world " + name);
        return w;
    }

    private static double d(String s) { return Double.parseDouble(s); }
    private static int i(String s) { return Integer.parseInt(s); }

    /** One console line; false for stop. */
    private boolean handle(String line) {
        String[] a = line.split("\\s+");
        if (a[0].isEmpty()) return true;
        try {
            if (dispatch(console, a[0], Arrays.copyOfRange(a, 1, a.length))) return true;
            Player p = a.length > 1 && players.containsKey(a[1]) ? players.get(a[1]) : null;
            switch (a[0]) {
                case "stop": return false;
                case "tick":
                    for (int n = i(a[1]); n > 0; n--) tick();
                    System.out.println("Ticked " + a[1]);
                    break;
                case "join": {
                    if (p != null) throw new IllegalArgumentException(a[1] + " is online already");
                    p = new Player(a[1]);
                    p.setOp(ops.contains(a[1]));
                    players.put(a[1], p);
                    p.teleport(worlds.get(0).getSpawnLocation());
                    String msg = pluginManager.callEvent(new PlayerJoinEvent(p, a[1] + " joined the game")).getJoinMessage();
                    if (msg != null && !msg.isEmpty()) broadcastMessage(msg);
                    break;
                }
                case "quit":
                    // The event's quit message is never broadcast in this stub, unlike
                    // CraftBukkit, which announces it to the server.
                    pluginManager.callEvent(new PlayerQuitEvent(player(a[1])));
                    players.remove(a[1]);
                    p.setOnline(false);
                    p.remove();
                    System.out.println(a[1] + " left the game");
                    break;
                case "op":
                    ops.add(a[1]);
                    if (p != null) p.setOp(true);
                    System.out.println("Made " + a[1] + " a server operator");
                    break;
                case "as":
                    if (!dispatch(player(a[1]), a[2], Arrays.copyOfRange(a, 3, a.length))) p.sendMessage("Unknown command. Type \"help\" for help.");
                    break;
                case "move": {
                    World w = a.length > 5 ? world(a[5]) : player(a[1]).getWorld();
                    p.teleport(new Location(w, d(a[2]), d(a[3]), d(a[4]), p.getLocation().getYaw(), p.getLocation().getPitch()));
                    System.out.println(a[1] + " moved to " + p.getLocation());
                    for (Entity e : w.getEntities())
                        if (e instanceof Item && !e.isDead() && !p.isDead() && e.getLocation().distance(p.getLocation()) <= 1.5
                                && !fire(new PlayerPickupItemEvent(p, (Item) e)).isCancelled()) {
                            p.getInventory().addItem(((Item) e).getItemStack());
                            e.remove();
                            System.out.println(a[1] + " picked up " + ((Item) e).getItemStack());
                        }
                    break;
                }
                case "hit":
                    damage(player(a[1]), (LivingEntity) entity(a[2]), DamageCause.ENTITY_ATTACK, a.length > 3 ? d(a[3]) : 1);
                    break;
                case "shoot": {
                    Arrow arrow = player(a[1]).getWorld().spawnArrow(p.getLocation(), new Vector(0, 0, 0), 1, 0);
                    arrow.setShooter(p);
                    damage(arrow, (LivingEntity) entity(a[2]), DamageCause.PROJECTILE, a.length > 3 ? d(a[3]) : 1);
                    arrow.remove();
                    break;
                }
                case "kill":
                    die((LivingEntity) entity(a[1]));
                    break;
                case "respawn": {
                    PlayerRespawnEvent e = pluginManager.callEvent(new PlayerRespawnEvent(player(a[1]), worlds.get(0).getSpawnLocation()));
                    p.setDead(false);
                    p.setHealth(p.getMaxHealth());
                    p.teleport(e.getRespawnLocation());
                    System.out.println(a[1] + " respawned at " + p.getLocation());
                    break;
                }
                case "click": {
                    Inventory inv = player(a[1]).getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
                    fire(new InventoryClickEvent(p, inv, i(a[2])));
                    break;
                }
                case "interact": {
                    Block b = a.length > 5 ? player(a[1]).getWorld().getBlockAt(i(a[3]), i(a[4]), i(a[5])) : null;
                    fire(new PlayerInteractEvent(player(a[1]), Action.valueOf(a[2].toUpperCase() + "_CLICK_" + (b == null ? "AIR" : "BLOCK")), b));
                    break;
                }
                case "interactentity":
                    fire(new PlayerInteractEntityEvent(player(a[1]), entity(a[2])));
                    break;
                case "drop": {
                    ItemStack stack = player(a[1]).getInventory().getItem(i(a[2]));
                    if (stack == null || stack.getType() == Material.AIR) throw new IllegalArgumentException("nothing in slot " + a[2]);
                    p.getInventory().setItem(i(a[2]), null);
                    Item item = p.getWorld().dropItem(p.getLocation(), stack);
                    if (fire(new PlayerDropItemEvent(p, item)).isCancelled()) {
                        item.remove();
                        p.getInventory().setItem(i(a[2]), stack);
                    }
                    break;
                }
                case "players":
                    for (Player q : getOnlinePlayers())
                        System.out.println(q + " at " + q.getLocation() + " health=" + q.getHealth() + " op=" + q.isOp() + " dead=" + q.isDead());
                    break;
                case "inv": {
                    PlayerInventory inv = player(a[1]).getInventory();
                    ItemStack[] armor = inv.getArmorContents();
                    System.out.println(a[1] + " helmet=" + armor[3] + " chestplate=" + armor[2] + " leggings=" + armor[1] + " boots=" + armor[0]);
                    printSlots(inv);
                    System.out.println(a[1] + " effects=" + p.getActivePotionEffects());
                    if (p.getOpenInventory() != null) {
                        System.out.println(a[1] + " open inventory: " + p.getOpenInventory().getName());
                        printSlots(p.getOpenInventory());
                    }
                    break;
                }
                case "entities":
                    for (Entity e : world(a[1]).getEntities()) System.out.println(e.getEntityId() + " " + e + " at " + e.getLocation());
                    System.out.println("End of entities");
                    break;
                case "block":
                    System.out.println(world(a[1]).getBlockAt(i(a[2]), i(a[3]), i(a[4])));
                    break;
                default:
                    System.out.println("Unknown command: " + a[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot run '" + line + "': " + e);
        }
        return true;
    }

    private static void printSlots(Inventory inv) {
        for (int s = 0; s < inv.getSize(); s++)
            if (inv.getItem(s) != null && inv.getItem(s).getType() != Material.AIR) System.out.println("slot " + s + ": " + inv.getItem(s));
    }
}
