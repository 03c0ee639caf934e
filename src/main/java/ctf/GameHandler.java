/*
 * Runs the capture-the-flag round cycle and passes game events on to each player's battle class
 * instance. InitializeGame starts the cycle. waitForPlayers polls until enough players are
 * present. StartPreGame resets players and loads the queued map, then schedules StartGame.
 * StartGame builds teams from the map, switches to GAME and gives each player a team and class
 * instance. Reaching the capture limit calls EndGame(true), which disposes the round and schedules
 * the next pre-game. The cycle shares gs, teams, the two player maps and the gamestart task, and
 * event methods find a player's team only while gs is GAME.
 */
package ctf;

import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

final class GameHandler
{
	/**
	 * Teams of the current round, built from the map in StartGame and emptied by StartPreGame and
	 * EndGame.
	 */
	private final ArrayList<Team> teams = new ArrayList<Team>();
	/**
	 * Live class instance per player; setClass0, EndGame and leaveGame dispose an instance before
	 * they replace or drop it.
	 */
	private final HashMap<Player, CTFBattleClass> player_class_map = new HashMap<Player, CTFBattleClass>();
	/**
	 * Chosen prefab per player, kept across rounds because EndGame does not clear it; StartGame
	 * rebuilds instances from it.
	 */
	private final HashMap<Player, Prefab<CTFBattleClass>> player_prefab_map = new HashMap<Player, Prefab<CTFBattleClass>>();
	/**
	 * currentmap is the map in play; nextmap is queued for the next pre-game.
	 */
	private MapManager.CTFMap currentmap, nextmap;
	
	/**
	 * OTHER is the only state from which InitializeGame starts the cycle.
	 */
	private GameState gs = GameState.OTHER;
	
	/**
	 * Static, so it is shared by every handler; waitForPlayers compares the game player count to
	 * it.
	 */
	private static int minplayercount = 5;
	
	/**
	 * Blocks changed by modifyBlock, each with its original material and data and its pending
	 * reset task.
	 */
	private final HashMap<Block, BlockMap> block2taskmap = new HashMap<Block, BlockMap>();
	/**
	 * Instances that called createExplosion; each call adds the instance again, so one instance
	 * can appear more than once.
	 */
	private final ArrayList<CTFBattleClass> explosionclasses = new ArrayList<CTFBattleClass>();
	
	/**
	 * The pending scheduled step of the cycle, cancelled before most reassignments so that an
	 * older step does not fire later.
	 */
	private BukkitRunnable gamestart;
	
	/**
	 * Polls every 20 ticks (one second), starting at once, and removes the arrow when it lands or
	 * dies; the timer then cancels itself.
	 */
	final void scheduleArrowRemove(final Arrow arrow)
	{
		new BukkitRunnable()
		{
			public void run()
			{
				if(arrow.isOnGround() || arrow.isDead())
				{
					arrow.remove();
					this.cancel();
				}
			}
		}.runTaskTimer(CTFPLUGIN.getInstance(), 0L, 20L);
	}
	
	final void modifyBlock(Block block, int repairdelay, Material newmat, byte data)
	{
		// A block that is already tracked keeps its first saved state; its pending reset is
		// replaced by one after the new duration.
		BlockMap bm=block2taskmap.get(block);
		if(bm!=null)
		{
			try{bm.task.cancel();}catch(NullPointerException e){}
			final BlockMap b=bm;
			b.task=new BukkitRunnable()
			{
				public void run()
				{
					resetBlockInternal(b);
				}
			}.runTaskLater(CTFPLUGIN.getInstance(), repairdelay);
		}
		else
		{
			// Type and data are read before setType below, so the reset restores the block as it
			// was before any change.
			final BlockMap b=new BlockMap(block, null, block.getType(), block.getData());
			b.task=new BukkitRunnable()
			{
				public void run()
				{
					resetBlockInternal(b);
				}
			}.runTaskLater(CTFPLUGIN.getInstance(), repairdelay);
			block2taskmap.put(block, b);
		}
		block.setType(newmat);
		// The false argument skips physics updates to neighbouring blocks.
		block.setData(data, false);
	}
	
	/**
	 * Cancels the pending task so that a direct reset does not restore the block twice. Each step
	 * sits in its own try, so a failed restore still removes the map entry.
	 */
	final void resetBlockInternal(BlockMap bm)
	{
		try{bm.task.cancel();}catch(Exception e){e.printStackTrace();}
		try{bm.block.setType(bm.initMaterial); bm.block.setData(bm.initData, false);}catch(Exception e){e.printStackTrace();}
		block2taskmap.remove(bm.block);
		bm.dispose();
	}
	
	/**
	 * Restores a tracked block at once; an untracked block is left alone.
	 */
	final void resetBlock(Block block)
	{
		BlockMap bm=block2taskmap.get(block);
		if(bm!=null)
		{
			resetBlockInternal(bm);
		}
	}
	
	/**
	 * The recorded damager is what EntityDeath later credits with the kill.
	 */
	final void setDamager(Player damager, Player victim)
	{
		CTFBattleClass ctfbc=getPlayerClassInstance(victim);
		try
		{
			if(ctfbc.getLastDamager()!=damager)
			{
				ctfbc.setLastDamager(damager);
			}
		}
		catch(InstanceDisposedException e){}
	}
	
	/**
	 * Linear search that only runs in GAME. On a miss with kickIfNull set, leaveGame removes the
	 * player, and outside GAME every such call removes them.
	 */
	final Team getPlayerTeam(Player player, boolean kickIfNull)
	{
		if(gs==GameState.GAME && player!=null)
		{
			for(int i=0; i<teams.size(); i++)
			{
				if(teams.get(i).hasPlayer(player))
				{
					return teams.get(i);
				}
			}
		}
		if(kickIfNull)
		{
			leaveGame(player);
		}
		return null;
	}
	
	final CTFBattleClass getPlayerClassInstance(Player player)
	{
		return player_class_map.get(player);
	}
	
	final Prefab<CTFBattleClass> getPlayerClass(Player player)
	{
		return player_prefab_map.get(player);
	}
	
	/**
	 * Stops the cycle: EndGame(false) disposes the round without scheduling another, maps are
	 * unloaded, and gs returns to OTHER so that InitializeGame can run again.
	 */
	final void TerminateGame()
	{
		System.out.println("Terminating game cycle...");
		EndGame(false);
		if(currentmap!=null)
		{
			currentmap.unload(true);
			currentmap=null;
		}
		if(nextmap!=null)
		{
			nextmap.unload(true);
			nextmap=null;
		}
		player_prefab_map.clear();
		gs=GameState.OTHER;
	}
	
	final void InitializeGame()
	{
		if(gs==GameState.OTHER)
		{
			System.out.println("Game Cycle is being initialized...");
			EndGame(false);
			// StartPreGame acts only in ENDGAME, so the state is set before the first player
			// check.
			gs=GameState.ENDGAME;
			if(!waitForPlayers())
			{
				System.out.println("Not enough players... Waiting for players...");
			}
		}
	}
	
	/**
	 * Returns true if the pre-game started; otherwise it retries itself after 100 ticks (five
	 * seconds at 20 ticks per second).
	 */
	private final boolean waitForPlayers()
	{
		if(gamestart!=null)
		{
			gamestart.cancel();
		}
		if(CTFPLUGIN.getGamePlayers().size()>=minplayercount)
		{
			StartPreGame();
			return true;
		}
		else
		{
			gamestart=new BukkitRunnable()
			{
				public void run()
				{
					waitForPlayers();
				}
			};
			gamestart.runTaskLater(CTFPLUGIN.getInstance(), 100L);
			return false;
		}
	}
	
	private final void StartPreGame()
	{
		if(gs==GameState.ENDGAME)
		{
			System.out.println("CTF Battle is starting shortly...");
			
			for(Team t : teams)
			{
				t.dispose();
			}
			teams.clear();
			// Resets every online player, not only game players.
			for(Player p : Bukkit.getOnlinePlayers())
			{
				p.closeInventory();
				p.setHealth(20D);
				p.getInventory().setArmorContents(new ItemStack[4]);
				p.getInventory().clear();
			}
			if(nextmap!=null)
			{
				nextmap.load();
				// A queued map that is not deployable is unloaded and dropped, and players stay
				// where they are.
				if(nextmap.isReadyDeployment())
				{
					for(Player p : Bukkit.getOnlinePlayers())
					{
						p.teleport(nextmap.getLobbySpawn());
					}
				}
				else
				{
					nextmap.unload(true);
					nextmap=null;
				}
			}
			if(currentmap!=null)
			{
				currentmap.unload(true);
				currentmap=null;
			}
			if(gamestart!=null)
			{
				gamestart.cancel();
			}
			// With no usable map queued, a new one is requested; the scheduled step below then
			// takes CTFPLUGIN.getVotedMap().
			if(nextmap==null)
			{
				CTFPLUGIN.requestNewMap();
			}
			for(Team t : teams)
			{
				t.dispose();
			}
			gamestart=new BukkitRunnable()
			{
				public void run()
				{
					if(nextmap==null)
					{
						currentmap=CTFPLUGIN.getVotedMap();
					}
					else
					{
						currentmap=nextmap;
						nextmap=null;
					}
					try
					{
						StartGame();
					}
					catch(BadMapException ex)
					{
						// The cycle goes back to waiting for players, and so to a new pre-game.
						System.out.println(ex.getMessage());
						gs=GameState.ENDGAME;
						waitForPlayers();
					}
				}
			};
			// LOBBY is set before scheduling because StartGame acts only in LOBBY.
			gs=GameState.LOBBY;
			gamestart.runTaskLater(CTFPLUGIN.getInstance(), CTFPLUGIN.delay_lobby2game);
		}
	}
	
	/**
	 * Throws BadMapException when there is no map or it is not deployable; the pre-game task
	 * catches it.
	 */
	private final void StartGame()
	{
		if(gs==GameState.LOBBY)
		{
			if(currentmap!=null)
			{
				currentmap.load();
				if(currentmap.isReadyDeployment())
				{
					System.out.println("CTF Battle has started!");
					if(gamestart!=null)
					{
						gamestart.cancel();
					}
					teams.clear();
					int count=currentmap.getTeamCount();
					for(int i=0; i<count; i++)
					{
						// One team per map team index, each with a flag built from the map's
						// update interval, respawn ticks and drop tick limit.
						teams.add(new Team(currentmap.getTeamByIndex(i), new Flag(currentmap.getFlagUpdateInterval(), currentmap.getFlagRespawnTicks(), currentmap.getFlagDropTickLimit())));
					}
					// GAME is set before the players join, because joinGame and getPlayerTeam find a
					// player's team only in GAME.
					gs=GameState.GAME;
					for(Player p : CTFPLUGIN.getGamePlayers())
					{
						// Each player joins the team with the fewest players at that moment; for
						// example, five players joined to two empty teams end up as 3 and 2.
						joinGame(p, getLeastPlayerTeam());
					}
					// If a prefab fails, the player falls back to prefab ID 1; if that also fails,
					// they are removed and sent to the global spawn.
					for(Map.Entry<Player, Prefab<CTFBattleClass>> e : player_prefab_map.entrySet())
					{
						// The instance that joinGame made is disposed before the round's own is made.
						CTFBattleClass ctfbc = player_class_map.get(e.getKey());
						try
						{
							if(ctfbc!=null)
								ctfbc.dispose();
							ctfbc=e.getValue().initPrefab();
							ctfbc.onInitialization0(e.getKey());
						}
						catch(Exception ex)
						{
							try
							{
								if(ctfbc!=null)
									ctfbc.dispose();
								Prefab<CTFBattleClass> prefab = CTFPLUGIN.getPrefabManager().getPrefabByID(1);
								player_prefab_map.put(e.getKey(), prefab);
								ctfbc=prefab.initPrefab();
								ctfbc.onInitialization0(e.getKey());
							}
							catch(Exception e1)
							{
								System.out.println("Unable to initialize setup for player '"+e.getKey().getDisplayName()+"'!");
								e1.printStackTrace();
								leaveGame(e.getKey());
								e.getKey().teleport(CTFPLUGIN.getGlobalSpawn());
								continue;
							}
						}
						e.getKey().teleport(getPlayerTeam(e.getKey(), true).getSpawnHomeLocation());
						player_class_map.put(e.getKey(), ctfbc);
					}
					for(Team t : teams)
					{
						t.getFlag().actionDespawn(false);
					}
				}
				else
				{
					currentmap.unload(true);
					throw new BadMapException("Selected map is not ready for deployment.");
				}
			}
			else
			{
				throw new BadMapException("Selected map is not ready for deployment.");
			}
		}
	}
	
	private final void EndGame(boolean cycle)
	{
		// Runs in GAME, or in any state when cycle is false (a forced stop). Both paths end in
		// ENDGAME, which StartPreGame requires.
		if(gs==GameState.GAME || !cycle)
		{
			for(CTFBattleClass ctfbc : player_class_map.values())
			{
				ctfbc.dispose();
			}
			player_class_map.clear();
			for(Team t : teams)
			{
				t.dispose();
			}
			teams.clear();
			if(gamestart!=null)
			{
				gamestart.cancel();
				gamestart=null;
			}
			explosionclasses.clear();
			System.gc();
			// A new map is requested when none is queued or the queued one is the map just played.
			if((nextmap==null || nextmap==currentmap) && cycle)
				CTFPLUGIN.requestNewMap();
			if(gamestart!=null)
			{
				gamestart.cancel();
			}
			if(cycle)
			{
				System.out.println("Another CTF Battle is starting soon...");
				gamestart=new BukkitRunnable()
				{
					public void run()
					{
						// With no map queued, the voted map becomes nextmap, which StartPreGame
						// loads and uses for its lobby.
						if(nextmap==null)
						{
							nextmap=CTFPLUGIN.getVotedMap();
						}
						else
						{
							currentmap=nextmap;
							nextmap=null;
						}
						StartPreGame();
					}
				};
				gamestart.runTaskLater(CTFPLUGIN.getInstance(), CTFPLUGIN.delay_endgame2lobby);
			}
			else
			{
				System.out.println("Game stopped.");
			}
			gs=GameState.ENDGAME;
		}
	}
	
	final MapManager.CTFMap getGameMap()
	{
		return currentmap;
	}
	
	/**
	 * Acts only for a team of this round and a player not yet in one. It reuses the stored prefab
	 * or else prefab ID 0, then sends the player to the team spawn.
	 */
	final void joinGame(Player player, Team team)
	{
		if(isLocalTeam(team) && !isInGame(player))
		{
			team.addPlayer(player);
			Prefab<CTFBattleClass> prefab=player_prefab_map.get(player);
			if(prefab!=null)
			{
				setClass0(player, prefab);
			}
			else
			{
				prefab=CTFPLUGIN.getPrefabManager().getPrefabByID(0);
				player_prefab_map.put(player, prefab);
				setClass0(player, prefab);
			}
			player.teleport(getPlayerTeam(player, true).getSpawnHomeLocation());
		}
	}
	
	/**
	 * Each removal has its own try, so one failure does not skip the rest; the
	 * NullPointerException below means the player had no instance.
	 */
	final void leaveGame(Player player)
	{
		for(Team t : teams)
		{
			try
			{
				t.removePlayer(player);
			}
			catch(Exception e)
			{
				e.printStackTrace(System.out);
			}
		}
		try
		{
			CTFPLUGIN.getGamePlayers().remove(player);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
		try
		{
			player_prefab_map.remove(player);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
		try
		{
			player_class_map.get(player).dispose();
		}
		catch(NullPointerException e)
		{
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace(System.out);
		}
		try
		{
			player_class_map.remove(player);
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
	
	/**
	 * Returns 0 when the class is set, 1 when the player has no team (they are also removed
	 * through kickIfNull), 2 when outside the spawn area and 3 when setClass0 fails.
	 */
	final int setBattleClass(Player player, Prefab<CTFBattleClass> prefab, final double radius)
	{
		Location l=player.getLocation();
		Team t=getPlayerTeam(player, true);
		if(t!=null)
		{
			Location tl=t.getSpawnHomeLocation();
			double x=l.getX(), z=l.getZ();
			// The area is a square of side 2 * radius on X and Z around the team spawn.
			// For example, with radius 5 and a spawn at x=100, z=64, X may run from 95 to 105 and
			// Z from 59 to 69. Y (height) is not compared.
			double modAx=tl.getX()+radius, modAz=tl.getZ()+radius, modBx=tl.getX()-radius, modBz=tl.getZ()-radius;
			if(x<=modAx && z<=modAz && x>=modBx && z>=modBz)
			{
				try
				{
					if(setClass0(player, prefab))
					{
						return 0;
					}
					return 3;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return 3;
				}
			}
			else
			{
				return 2;
			}
		}
		return 1;
	}
	
	/**
	 * The prefab is stored before initialization, so a failing prefab is still recorded; the
	 * instance enters the map only after onInitialization0 succeeds. On failure it retries with
	 * prefab ID 0. Returns false only for a null player or prefab.
	 */
	private final boolean setClass0(Player player, Prefab<CTFBattleClass> prefab)
	{
		if(player!=null && prefab!=null)
		{
			CTFBattleClass ctfbc0=player_class_map.get(player);
			if(ctfbc0!=null)
			{
				ctfbc0.dispose();
			}
			player_prefab_map.put(player, prefab);
			ctfbc0=prefab.initPrefab();
			try
			{
				ctfbc0.onInitialization0(player);
				player_class_map.put(player, ctfbc0);
				return true;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return setClass0(player, CTFPLUGIN.getPrefabManager().getPrefabByID(0));
			}
		}
		return false;
	}
	
	final boolean isInGame(Player player)
	{
		if(getPlayerTeam(player, false)==null)
		{
			return false;
		}
		return true;
	}
	
	final boolean isLocalTeam(Team team)
	{
		if(team!=null)
		{
			return teams.contains(team);
		}
		return false;
	}
	
	/**
	 * Ties go to the earlier team because only a strictly smaller count replaces the pick. Returns
	 * null when there are no teams or on an exception.
	 */
	final Team getLeastPlayerTeam()
	{
		try
		{
			if(teams.size()>0)
			{
				Team p=teams.get(0);
				for(Team t : teams)
				{
					if(t.getAmountOfPlayers()<p.getAmountOfPlayers())
					{
						p=t;
					}
				}
				return p;
			}
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	final Team getRandomTeam()
	{
		try
		{
			if(teams.size()>0)
			{
				return teams.get(new Random().nextInt(teams.size()));
			}
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	final GameState getGameState()
	{
		return gs;
	}
	
	/**
	 * Matches by the UUID of the flag's item entity; returns null for an item that is not a flag.
	 */
	final Flag getFlagFromItem(Item item)
	{
		for(Team t : teams)
		{
			if(t.getFlag().getFlagItem().getUniqueId().equals(item.getUniqueId()))
			{
				return t.getFlag();
			}
		}
		return null;
	}
	
	final Flag getFlagFromFlagCarrier(Player carrier)
	{
		for(Team t : teams)
		{
			if(t.getFlag().getCarrier()==carrier)
			{
				return t.getFlag();
			}
		}
		return null;
	}
	
	/**
	 * Spawns primed TNT with a zero fuse in the current map's world, so currentmap must be set.
	 * The returned UUID is what hasExplosionId matches in EntityExplode.
	 */
	final UUID createExplosion(CTFBattleClass battleinstance, Location loc, float power)
	{
		explosionclasses.add(battleinstance);
		TNTPrimed e=(TNTPrimed) getGameMap().getWorld().spawnEntity(loc, EntityType.PRIMED_TNT);
		e.setFuseTicks(0);
		return e.getUniqueId();
	}
	
	final void PlayerJoin(PlayerJoinEvent event)
	{
		// Outside a round the team list is empty, so getRandomTeam returns null and joinGame does
		// nothing.
		joinGame(event.getPlayer(), getRandomTeam());
	}
	
	/**
	 * A player of the round respawns at their team's spawn home with their class set again.
	 */
	final void PlayerRespawn(PlayerRespawnEvent event)
	{
		Team team=getPlayerTeam(event.getPlayer(), false);
		if(team!=null)
		{
			event.setRespawnLocation(team.getSpawnHomeLocation());
			setClass0(event.getPlayer(), getPlayerClass(event.getPlayer()));
		}
	}
	
	final void PlayerQuit(PlayerQuitEvent event)
	{
		leaveGame(event.getPlayer());
	}
	
	/**
	 * Calls the last damager's onPlayerKill0 first, then the victim's onDefeat0. A disposed
	 * instance is replaced by the default prefab. The NullPointerException is swallowed when there
	 * is no damager or no instance.
	 */
	final void EntityDeath(EntityDeathEvent event)
	{
		try
		{
			if(event.getEntity() instanceof Player)
			{
				CTFBattleClass ctfbc=getPlayerClassInstance((Player) event.getEntity());
				
				try
				{
					getPlayerClassInstance(ctfbc.getLastDamager()).onPlayerKill0((Player) event.getEntity());
				}
				catch(InstanceDisposedException e)
				{
					setClass0(ctfbc.getLastDamager(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
				}
				catch(NullPointerException e)
				{
					
				}
				
				try
				{
					ctfbc.onDefeat0();
				}
				catch(InstanceDisposedException e)
				{
					setClass0((Player) event.getEntity(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
				}
				catch(NullPointerException e)
				{
					
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	final void EntityDamage(EntityDamageEvent event)
	{
		// All block explosion damage is cancelled.
		if(event.getCause()==EntityDamageEvent.DamageCause.BLOCK_EXPLOSION)
		{
			event.setCancelled(true);
			return;
		}
	}
	
	final void EntityDamageByEntity(EntityDamageByEntityEvent event)
	{
		// Entity explosions, such as TNT from createExplosion, deal no damage.
		if(event.getCause()==EntityDamageEvent.DamageCause.ENTITY_EXPLOSION)
		{
			event.setCancelled(true);
			return;
		}
		DamageType dmgt=DamageType.OTHER;
		Entity damager=event.getDamager();
		Team damagerteam = null;
		if(damager instanceof Projectile)
		{
			// Projectile damage is credited to the shooter.
			damager=(Entity) ((Projectile)damager).getShooter();
			dmgt=DamageType.PROJECTILE;
		}
		else if(event.getCause()==EntityDamageEvent.DamageCause.ENTITY_ATTACK)
		{
			dmgt=DamageType.DIRECT;
		}
		Entity victim=event.getEntity();
		Team victimteam = null;
		if(damager instanceof Player)
		{
			damagerteam=getPlayerTeam((Player)damager, false);
		}
		if(victim instanceof Player)
		{
			victimteam=getPlayerTeam((Player)victim, false);
		}
		// The attacker's hook runs only when the attacker is in a team and the victim is not a
		// teammate; a non-player victim has a null team and so counts. The hook may change the
		// damage or cancel the hit.
		if(damagerteam!=null && damagerteam!=victimteam)
		{
			CancelState c = new CancelState();
			DamageState d = new DamageState(event.getDamage());
			
			try
			{
				getPlayerClassInstance((Player)damager).onEntityHit0(victim, d, c, dmgt);
			}
			catch(InstanceDisposedException e)
			{
				e.printStackTrace();
			}
			
			event.setDamage(d.getDamage());
			if(c.isCanceled())
			{
				event.setCancelled(true);
				return;
			}
			if(victimteam!=null)
			{
				setDamager((Player)damager, (Player)victim);
			}
		}
		if(victimteam!=null)
		{
			try
			{
				// The victim's hook receives the final damage, after the attacker's hook has
				// changed it.
				getPlayerClassInstance((Player)victim).onGetHit0(damager, event.getFinalDamage(), dmgt);
			}
			catch(InstanceDisposedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies the affected blocks, then empties the event's list so the explosion breaks no blocks
	 * itself. The instance owning the explosion id gets the copy and may cancel the event.
	 */
	final void EntityExplode(EntityExplodeEvent event)
	{
		List<Block> blocks=event.blockList();
		Block[] blockarray=new Block[blocks.size()];
		for(int i=0; i<blockarray.length; i++)
		{
			blockarray[i]=blocks.get(i);
		}
		blocks.clear();
		
		for(int i=0; i<explosionclasses.size(); i++)
		{
			CTFBattleClass itrinst=explosionclasses.get(i);
			if(itrinst.hasExplosionId(event.getEntity().getUniqueId()))
			{
				try
				{
					CancelState cancel=new CancelState();
					itrinst.onExplosionCreated0(event.getEntity().getUniqueId(), blockarray, cancel);
					event.setCancelled(cancel.isCanceled());
					if(itrinst.noExplosionsLeft())
					{
						explosionclasses.remove(itrinst);
					}
				}
				catch(InstanceDisposedException e)
				{
					explosionclasses.remove(itrinst);
				}
			}
		}
	}
	
	final void InventoryClick(InventoryClickEvent event)
	{
		if(event.getWhoClicked() instanceof Player)
		{
			// Outside the class menu every click is cancelled. Inside it, the clicked item's
			// display name selects the prefab, within a spawn radius of 5.
			if(event.getInventory().getName().equals(CTFPLUGIN.classinventoryname))
			{
				// Slot -999 is a click outside the inventory window, which has no item.
				if(event.getSlot()!=-999)
				{
					String name = event.getCurrentItem().getItemMeta().getDisplayName();
					switch(setBattleClass((Player)event.getWhoClicked(), CTFPLUGIN.getPrefabManager().getPrefabByName(name), 5D))
					{
						case 0:
							event.getWhoClicked().closeInventory();
							((Player)event.getWhoClicked()).sendMessage("Class '"+name+"' set.");
							break;
						case 1:
							((Player)event.getWhoClicked()).sendMessage("Cannot set class while not in game.");
							break;
						case 2:
							((Player)event.getWhoClicked()).sendMessage("Class can only be set in team spawn area.");
							break;
						case 3:
							((Player)event.getWhoClicked()).sendMessage("Unable to set class.");
							break;
						default:
							((Player)event.getWhoClicked()).sendMessage("Unknown error occured while executing code.");
					}
				}
			}
			else
			{
				event.setCancelled(true);
			}
		}
	}
	
	final void PlayerInteractEntity(PlayerInteractEntityEvent event)
	{
		CTFBattleClass ctfbc=getPlayerClassInstance(event.getPlayer());
		try
		{
			if(ctfbc!=null)
				ctfbc.onEntityRightClick0(event.getRightClicked());
		}
		catch(InstanceDisposedException e)
		{
			
		}
	}
	
	/**
	 * Dispatches on the click action; other actions, such as PHYSICAL, are ignored. A disposed
	 * instance is replaced by the default prefab.
	 */
	final void PlayerInteract(PlayerInteractEvent event)
	{
		CTFBattleClass ctfbc=getPlayerClassInstance(event.getPlayer());
		if(ctfbc!=null)
		{
			try
			{
				if(event.getAction()==Action.LEFT_CLICK_AIR)
				{
					ctfbc.onAirLeftClick0();
				}
				else if(event.getAction()==Action.LEFT_CLICK_BLOCK)
				{
					ctfbc.onBlockLeftClick0(event.getClickedBlock());
				}
				else if(event.getAction()==Action.RIGHT_CLICK_AIR)
				{
					ctfbc.onAirRightClick0();
				}
				else if(event.getAction()==Action.RIGHT_CLICK_BLOCK)
				{
					ctfbc.onBlockRightClick0(event.getClickedBlock());
				}
			}
			catch(InstanceDisposedException e)
			{
				setClass0(event.getPlayer(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
			}
		}
	}
	
	final void PlayerPickupItem(PlayerPickupItemEvent event)
	{
		Team team=getPlayerTeam(event.getPlayer(), false);
		// Pickup is cancelled first and allowed again only for a flag pickup.
		event.setCancelled(true);
		if(isLocalTeam(team))
		{
			try
			{
				Flag flag=getFlagFromItem(event.getItem());
				if(flag==null)
				{
					return;
				}
				// Touching one's own flag while it is HOME and carrying another team's flag counts
				// a capture.
				if(flag==team.getFlag() && flag.getState()==FlagState.HOME)
				{
					Flag capturedflag=getFlagFromFlagCarrier(event.getPlayer());
					if(capturedflag==null)
					{
						return;
					}
					else
					{
						team.incrimentFlagCaps(true, capturedflag.getFlagTeam(), currentmap.getFlagCaps());
						capturedflag.actionDespawn(true);
						// A team wins once its capture count reaches the map's capture limit, and the round ends.
						if(team.getCurrentFlagCaps()>=currentmap.getFlagCaps())
						{
							Bukkit.broadcastMessage("Team "+team.getName()+" has captured all "+currentmap.getFlagCaps()+" flags and wins the game!");
							EndGame(true);
						}
						return;
					}
				}
				else if(flag.getState()==FlagState.DROPPED || flag.getState()==FlagState.HOME)
				{
					flag.actionPickUp(event.getPlayer(), true);
					event.setCancelled(false);
					return;
				}
				return;
			}
			catch(NullPointerException e){}
			return;
		}
	}
	
	final void PlayerDropItem(PlayerDropItemEvent event)
	{
		CTFBattleClass ctfbc=getPlayerClassInstance(event.getPlayer());
		try
		{
			// Passes the dropped stack to the class hook; a disposed instance is replaced by the
			// default prefab.
			if(ctfbc!=null)
				ctfbc.onDropItem0(event.getItemDrop().getItemStack());
		}
		catch(InstanceDisposedException e)
		{
			setClass0(event.getPlayer(), CTFPLUGIN.getPrefabManager().getDefaultPrefab());
		}
	}
	
	/**
	 * Static; the new value takes effect at the next waitForPlayers check.
	 */
	static final void setMinPlayers(int minplayers)
	{
		minplayercount=minplayers;
	}
	
	static final int getMinPlayers()
	{
		return minplayercount;
	}
	
	/**
	 * Holds one tracked block's original material and data and its reset task; dispose clears the
	 * fields once the entry leaves the map.
	 */
	private static final class BlockMap
	{
		private Block block;
		private BukkitTask task;
		private Material initMaterial;
		private byte initData;
		
		private BlockMap(Block block, BukkitTask task, Material material, byte data)
		{
			this.block=block;
			this.task=task;
			this.initMaterial=material;
			this.initData=data;
		}
		
		private void dispose()
		{
			this.block=null;
			this.task=null;
			this.initMaterial=null;
			this.initData=0;
		}
	}
	
	/**
	 * Unchecked, so StartGame throws it without declaring it, and the pre-game task catches it.
	 */
	static final class BadMapException extends RuntimeException
	{
		private static final long serialVersionUID = 6129484095702029634L;
		
		public BadMapException(String msg)
		{
			super(msg);
		}
	}
}
