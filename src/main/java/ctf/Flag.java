package ctf;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * A team's flag. Despawned, it is away for the respawn ticks and then lies as an item of its wool
 * at the team's flag home. Every update interval, a carrier who died or left drops it where they
 * stand, a flag picked up by a player of its own team is returned (despawned), and a flag dropped for
 * the drop tick limit is despawned. All times are in ticks.
 */
final class Flag
{
	private final int updateinterval;
	private final int respawnticks;
	private final int dropticklimit;
	private Team team;
	private FlagData data;
	private FlagState state = FlagState.AWAY;
	private Player carrier;
	// The last item spawned; it is kept while the flag is carried or away.
	private Item flagitem;
	private int droppedticks;
	private BukkitTask updater;
	private BukkitTask respawner;
	
	Flag(int updateinterval, int respawnticks, int dropticklimit)
	{
		this.updateinterval = updateinterval;
		this.respawnticks = respawnticks;
		this.dropticklimit = dropticklimit;
	}
	
	final void setData(Team team, FlagData data)
	{
		this.team = team;
		this.data = data;
		if(updater == null)
			updater = Bukkit.getScheduler().runTaskTimer(CTFPLUGIN.getInstance(), this::update, updateinterval, updateinterval);
	}
	
	final Team getFlagTeam()
	{
		return team;
	}
	
	final FlagState getState()
	{
		return state;
	}
	
	final Player getCarrier()
	{
		return carrier;
	}
	
	final Item getFlagItem()
	{
		return flagitem;
	}
	
	final void actionPickUp(Player player, boolean broadcast)
	{
		carrier = player;
		state = FlagState.CARRIED;
		if(broadcast && !team.hasPlayer(player))
			Bukkit.broadcastMessage(new StringBuilder(player.getName()).append(" has taken Team ").append(team.getName()).append("'s flag!").toString());
	}
	
	final void actionDespawn(boolean broadcast)
	{
		takeAway();
		state = FlagState.AWAY;
		respawner = Bukkit.getScheduler().runTaskLater(CTFPLUGIN.getInstance(), new Runnable()
		{
			public void run()
			{
				flagitem = spawnItem(team.getFlagHomeLocation());
				state = FlagState.HOME;
			}
		}, respawnticks);
		if(broadcast)
			Bukkit.broadcastMessage(new StringBuilder("Team ").append(team.getName()).append("'s flag returns home.").toString());
	}
	
	private final void update()
	{
		if(state == FlagState.CARRIED && (carrier.isDead() || !carrier.isOnline()))
		{
			Location l = carrier.getLocation();
			takeAway();
			flagitem = spawnItem(l);
			state = FlagState.DROPPED;
			droppedticks = 0;
			Bukkit.broadcastMessage(new StringBuilder("Team ").append(team.getName()).append("'s flag was dropped!").toString());
		}
		else if(state == FlagState.CARRIED && team.hasPlayer(carrier))
			actionDespawn(true);
		else if(state == FlagState.DROPPED)
		{
			droppedticks += updateinterval;
			if(droppedticks >= dropticklimit)
				actionDespawn(true);
		}
	}
	
	/**
	 * Takes the flag out of the world and out of its carrier's inventory, and stops a pending respawn.
	 */
	private final void takeAway()
	{
		if(respawner != null)
			respawner.cancel();
		if(flagitem != null)
			flagitem.remove();
		if(carrier != null)
			carrier.getInventory().remove(data.getItemStack());
		carrier = null;
	}
	
	private final Item spawnItem(Location l)
	{
		return l.getWorld().dropItem(l, data.getItemStack());
	}
	
	final void dispose()
	{
		if(updater != null)
			updater.cancel();
		takeAway();
	}
}
