/*
 * A battle class whose hooks write lines starting with "API " to System.out, where ClassesIT and
 * GameIT find them in the server's output. The static previous links one instance to the next, so
 * each onInitialization can see whether the instance before it was disposed. The click hooks start
 * and stop repeating tasks, the hit hook cancels or doubles damage, and onDropItem calls the spawn
 * helpers and then throws on purpose.
 */
import ctf.CTFBattleClass;
import ctf.InstanceDisposedException;
import ctf.TickTimer;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** A battle class for the tests, compiled into CTF/classes/: its hooks print what the class API gives them. */
public class ApiClass extends CTFBattleClass implements Listener
{
	/**
	 * ClassesIT expects this text in the startup listing "] ApiClass: Uses the class API.".
	 */
	public static String Description = "Uses the class API.";
	/**
	 * Shared by every instance: the one initialized last, checked and replaced by the next
	 * onInitialization.
	 */
	private static ApiClass previous;
	/**
	 * Per instance, raised by each run of the timers that onAirLeftClick registers.
	 */
	private int ticks;
	
	static void log(Object o)
	{
		// The "API " prefix is what the tests search for in the output.
		System.out.println("API " + o);
	}
	
	public ItemStack[] getArmor() { return null; }
	/**
	 * A single stone, which the tests see as "slot 0: STONE:0 x1" once the class is set.
	 */
	public ItemStack[] getEquipment() { return new ItemStack[] {new ItemStack(Material.STONE)}; }
	
	public void onInitialization()
	{
		try
		{
			// This throws InstanceDisposedException once the earlier instance has been disposed;
			// GameIT expects the log line after a kill and respawn and after a new round.
			if(previous != null)
				previous.getPlayer();
		}
		catch(InstanceDisposedException e)
		{
			log("previous instance disposed");
		}
		previous = this;
	}
	
	public void onPlayerKill(Player victim) { log("kill " + victim.getName()); }
	public void onDefeat(Player killer) { log("defeat by " + killer); }
	
	public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType type)
	{
		log("hit " + victim + " " + type);
		// A hit of 3 is cancelled; any other is doubled, e.g. 2 becomes 4 and p2 goes from 20 to
		// 16 health.
		if(damage.getDamage() == 3)
			cancel.setCanceled(true);
		damage.setDamage(damage.getDamage() * 2);
	}
	
	public void onGetHit(Entity damager, double damage, DamageType type) { log("got hit " + damage + " last damager " + getLastDamager()); }
	
	public void onAirLeftClick()
	{
		// An anonymous class: it loads through the folder's class loader when the hook runs.
		registerNewRepeatingTask(new Runnable()
		{
			public void run()
			{
				// Pre-increment, so the first run logs "tick 1".
				log("tick " + ++ticks);
			}
		}, 0);
		log("timers " + getRegisteredTimers().length);
	}
	
	public void onAirRightClick()
	{
		for(TickTimer t : getRegisteredTimers())
			t.cancelTask();
		log("timers " + getRegisteredTimers().length);
	}
	
	/**
	 * Glass with damage value 3, held for 40 ticks; the block tests see it turn back to GRASS.
	 */
	public void onBlockLeftClick(Block block) { modifyBlock(block, Material.GLASS, (byte)3, 40); }
	public void onBlockRightClick(Block block) { resetBlock(block); }
	/**
	 * The id logged here must match the one onExplosionCreated logs.
	 */
	public void onEntityRightClick(Entity entity) { log("explosion " + createExplosion(entity.getLocation(), 2)); }
	public void onExplosionCreated(int id, Block[] blocks, CancelState cancel) { log("exploded " + id + " blocks " + blocks.length); }
	
	public void onDropItem(ItemStack item)
	{
		Location l = getPlayer().getLocation();
		log("arrow shooter " + spawnArrow(l, new Vector(0, 0, 1), 1, 0, 0).getShooter());
		dropItem(l, item.clone(), 20);
		dropItemNaturally(l, item.clone(), 20);
		spawnEntity(l, EntityType.ZOMBIE, 20);
		spawnCreature(l, CreatureType.PIG, 20);
		log("world " + getGameWorld().getName() + " team " + getPlayerTeam(getPlayer()));
		// From now on onJoin gets join events; a later join of p3 logs it.
		registerBukkitHandler();
		// The tests expect this message and the drop event cancelled.
		throw new IllegalStateException("drop hook failed");
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		log("bukkit handler saw " + event.getPlayer().getName());
	}
}

/** Lies in CTF/classes/ too, and is passed over: it isn't a battle class. */
class NotABattleClass
{
}
