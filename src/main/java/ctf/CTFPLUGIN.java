/*
 * Runs a capture-the-flag game on a Bukkit server: a single plugin object builds the game handler,
 * console, config, class and map managers in onEnable, answers player and operator commands in
 * onCommand, and hands world events to the GameHandler while its state is GAME. Outside a game,
 * most listeners cancel the event, some for everyone and some only for non-operators, so lobby
 * players cannot change the world. The one object is kept in a static field set by its
 * constructor, and the static accessors read the managers through it, so their results only mean
 * something after onEnable has built them. The settings GlobalSpawn, AutoStart and
 * MinPlayersToStart live in a TinyConfig file, are read at enable and rewritten by the ctf set
 * commands. Locations are stored as location{...} strings written by locationToString and read
 * back by parseLocation.
 */
package ctf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lib.NbtFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitRunnable;

public final class CTFPLUGIN extends JavaPlugin implements Listener
{
	static final int delay_lobby2game = 200;
	static final int delay_endgame2lobby = 300;
	static final ItemStack emptystack = new ItemStack(Material.AIR);
	/**
	 * Title given to the class selection inventory that getClassInventory builds.
	 */
	static final String classinventoryname = "Available Class List";
	
	/**
	 * Set by whichever constructor runs and never cleared, not even in onDisable, so
	 * checkSingleton rejects any later construction for as long as this class stays loaded.
	 */
	private static CTFPLUGIN instance = null;
	
	/**
	 * Holds every online player: filled from the online list at the end of onEnable, added to on
	 * join and removed on quit. getGamePlayers hands out this same list, not a copy.
	 */
	private final ArrayList<Player> gameplayers = new ArrayList<Player>();
	private GameHandler gamehandler;
	private Console console;
	private TinyConfig tc;
	private PrefabManager<CTFBattleClass> pm;
	private MapManager mapmgr;
	/**
	 * Mirrors the AutoStart setting; onEnable starts a game only when this is true and at least
	 * one map is set up.
	 */
	private boolean autoexe = false;
	/**
	 * One poll object for the whole plugin life; requestNewMap ends and restarts it rather than
	 * making a new one.
	 */
	private final Poll currentpoll = new Poll();
	/**
	 * Null means no global spawn is set, in which case getGlobalSpawn and PlayerJoin fall back to
	 * defaultspawnlocation.
	 */
	private Location globalspawn;
	/**
	 * Highest block above the first world's spawn, computed once in onEnable.
	 */
	private Location defaultspawnlocation;
	
	//command strings
	private static final String cmd_console = "console";
	/**
	 * Each command constant is matched against the label in onCommand with exact, case-sensitive
	 * equals.
	 */
	private static final String cmd_ctf = "ctf";
	private static final String cmd_loadmap = "loadmap";
	private static final String cmd_unloadmap = "unloadmap";
	private static final String cmd_listmaps = "listmaps";
	private static final String cmd_listworlds = "listworlds";
	private static final String cmd_tpworld = "tpworld";
	private static final String cmd_mapedit = "mapedit";
	private static final String cmd_vote = "vote";
	private static final String cmd_class = "class";
	
	//message strings
	private static final String msg_unknownerror = "Unknown error occured while executing command.";
	
	
	/**
	 * Unchecked exception thrown out of onEnable when the server version is wrong or any required
	 * part failed to start.
	 */
	final class InitializationException extends RuntimeException
	{
		private static final long serialVersionUID = -8672456144046528827L;

		private InitializationException() { super("failed to initialize"); }
		private InitializationException(String msg) { super(msg); }
	}
	
	
	/**
	 * Public no-argument constructor; all three constructors run checkSingleton before storing
	 * themselves in instance, so a failed check leaves the existing instance in place.
	 */
	public CTFPLUGIN()
	{
		checkSingleton(0);
		instance = this;
	}
	
	/**
	 * Forwards to the deprecated JavaPlugin constructor that also takes a Server; logs constructor
	 * id 1.
	 */
	@Deprecated
	protected CTFPLUGIN(PluginLoader loader, Server server,
			PluginDescriptionFile description, File dataFolder, File file)
	{
		super(loader, server, description, dataFolder, file);
		checkSingleton(1);
		instance = this;
	}
	
	/**
	 * Forwards to the JavaPlugin constructor without a Server argument; logs constructor id 2.
	 */
	protected CTFPLUGIN(JavaPluginLoader loader, PluginDescriptionFile description, File dataFolder, File file)
	{
		super(loader, description, dataFolder, file);
		checkSingleton(2);
		instance = this;
	}
	
	/**
	 * Prints which constructor ran (0, 1 or 2) to standard output, then refuses a second object.
	 */
	private static final void checkSingleton(int i)
	{
		System.out.println(new StringBuilder("Constructor id: ").append(i).toString());
		// An AssertionError is an Error, not an Exception, so ordinary catch (Exception) blocks
		// around construction will not swallow it.
		if(instance != null)
		{
			throw new AssertionError("Only one instance of 'CTFPLUGIN' can be instantiated.");
		}
		String msg = new StringBuilder().append(ChatColor.RESET).append(ChatColor.GREEN).append("First Instantiation after Initialization").toString();
		System.out.println(msg);
	}
	
	/**
	 * Builds each part in its own try so that one failure is logged but the rest are still
	 * attempted; failures that matter set abortEnable, and the method throws only after every step
	 * has been tried.
	 */
	public final void onEnable()
	{
		String v = getVersion();
		System.out.println(new StringBuilder("Server Version: ").append(v).toString());
		// The CraftItemStack import ties this class to that one server build, so any other version
		// stops enable before any part is built.
		if(!v.startsWith("v1_8_R3"))
			throw new InitializationException("Wrong Bukkit Version");
		
		// Set by every failure that makes the plugin unusable; failures in the exception handler,
		// config reading and map scan are logged but do not set it.
		boolean abortEnable = false;
		
		try
		{
			// Throws if no world is loaded yet, which marks enable as failed.
			defaultspawnlocation = Bukkit.getWorlds().get(0).getHighestBlockAt(Bukkit.getWorlds().get(0).getSpawnLocation()).getLocation();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while setting default spawn location.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			gamehandler = new GameHandler();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while instantiating 'GameHandler'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			console = new Console();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while instantiating 'Console'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			// Paths in this class use '/' separators, here and for the classes folder and map world
			// names; Java takes them on Windows too.
			tc = new TinyConfig("CTF/config", "ctfconfiguration.cfg");
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while instantiating 'TinyConfig'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			// If the TinyConfig constructor failed, tc is still null here and the resulting
			// NullPointerException is caught and counted as a failure too.
			tc.createConfigFile();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while creating new file for 'TinyConfig'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			pm = new PrefabManager<CTFBattleClass>();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while instantiating 'PrefabManager'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			mapmgr = new MapManager();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while instantiating 'MapManager'.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			// Afterwards, exceptions raised inside TinyConfig are printed to standard output; a
			// failure here does not stop enable.
			tc.setExceptionAction(new TinyConfig.ExceptionAction()
			{
				public void ExceptionOccured(Exception e)
				{
					e.printStackTrace(System.out);
				}
			});
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while setting exception handler for 'TinyConfig'.");
			e.printStackTrace(System.out);
		}
		try
		{
			// Without this registration none of the @EventHandler methods below would be called,
			// so it counts as a required step.
			getServer().getPluginManager().registerEvents(this, this);
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while registering bukkit event handler.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		try
		{
			// The stored placeholder "null" means no global spawn is set, and is not parsed.
			if(tc.contains("GlobalSpawn") && !tc.getStringValue("GlobalSpawn").equals("null"))
			{
				// parseLocation throws on any string missing one of the five fields.
				globalspawn = parseLocation(tc.getStringValue("GlobalSpawn"), Bukkit.getWorlds().get(0));
			}
			else
			{
				// Writes the placeholder back so the key exists in the saved file for an admin to
				// fill in.
				tc.setStringValue("GlobalSpawn", "null");
			}
			// Matched case-insensitively, so a stored "TRUE" also turns auto-start on; any other
			// value is rewritten as "false".
			if(tc.contains("AutoStart") && tc.getStringValue("AutoStart").equalsIgnoreCase("true"))
			{
				autoexe = true;
			}
			else
			{
				tc.setStringValue("AutoStart", "false");
			}
			if(tc.contains("MinPlayersToStart"))
			{
				// A value that is not an integer throws here, which skips the remaining lines of
				// this block, including saveConfig.
				GameHandler.setMinPlayers(Integer.parseInt(tc.getStringValue("MinPlayersToStart")));
			}
			else
			{
				tc.setStringValue("MinPlayersToStart", "5");
			}
			// Saves the defaults written above; because it is last in the block, any earlier throw
			// means none of this run's defaults reach the file.
			tc.saveConfig();
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while reading main config.");
			e.printStackTrace(System.out);
		}
		try
		{
			System.out.println("CTF Battle maps found:");
			mapmgr.scanMapsFolder(true);
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while scanning for maps.");
			e.printStackTrace(System.out);
		}
		try
		{
			System.out.println("CTF Battle classes found:");
			// Battle classes are loaded from the CTF/classes folder under the server's working
			// directory, the same base that the relative CTF/config path resolves against.
			pm.addAll(CTFBattleClassLoader.ScanClassFolder(new File(new StringBuilder(System.getProperty("user.dir")).append("/CTF/classes/").toString())));
			// The class with prefab id 0 becomes the default, so an empty classes folder makes
			// this line fail and aborts enable.
			pm.setDefaultPrefab(pm.getPrefabByID(0));
		}
		catch (Exception e)
		{
			System.out.println("Exception occured while scanning for classes.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		catch (ThreadDeath td)
		{
			// ThreadDeath is rethrown so the thread stop it signals is not swallowed by the Error
			// handler below.
			throw td;
		}
		catch (Error e)
		{
			// Other Errors raised while loading class files are logged and counted as a failure
			// instead of escaping.
			System.out.println("Error occured while scanning for classes.");
			e.printStackTrace(System.out);
			abortEnable = true;
		}
		
		// Thrown only now, after every step above has had its chance to log its own exception.
		if(abortEnable)
		{
			System.out.println("Unable to start CTF plugin. See Exception log for details");
			throw new InitializationException();
		}
		
		// Picks up players who were already online when the plugin was enabled, since they fire no
		// join event.
		for(Player p: Bukkit.getOnlinePlayers())
		{
			gameplayers.add(p);
		}
		// A game is started only if auto-start is on and the map manager reports at least one
		// set-up map.
		if(mapmgr.getSetupMapCount() > 0)
		{
			if(autoexe)
				gamehandler.InitializeGame();
			else
				System.out.println("AutoStart setting is off, aborting start operation.");
		}
		else
		{
			System.out.println("Cannot auto-start the game, no playable maps found!");
		}
		
		System.out.println("CTF Plugin Started");
	}
	
	/**
	 * Each teardown step has its own try so one failure does not skip the rest; the game is
	 * terminated first, while its map is still loaded, and the maps are unloaded before the map
	 * manager is disposed.
	 */
	public final void onDisable()
	{
		try
		{
			gamehandler.TerminateGame();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			mapmgr.UnloadAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			pm.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			mapmgr.dispose();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			currentpoll.resetPoll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Only the global spawn is cleared; instance stays set, so this object is still what the
		// static accessors return.
		globalspawn = null;
		System.out.println("CTF plugin disabled.");
	}
	
	/**
	 * Builds a fresh chest-style inventory listing every battle class as a named paper item whose
	 * lore is the class description.
	 */
	private final Inventory getClassInventory(Player player)
	{
		// Bukkit chest inventories need a size that is a multiple of nine; for 10 classes
		// getMinMultipleOfNine gives 18 slots.
		Inventory inv = Bukkit.createInventory(player, getMinMultipleOfNine(pm.getPrefabCount()), classinventoryname);
		Prefab[] prefabs = pm.getPrefabArray();
		
		// One paper stack is relabelled for each class and cloned into its slot, so the slots
		// never share an ItemStack.
		ItemStack is = new ItemStack(Material.PAPER, 1);
		
		for(int i=0;i<prefabs.length;i++)
		{
			setDisplayName(is, prefabs[i].name);
			setLore(is, new String[] {prefabs[i].description});
			// The slot index is the class's local prefab id, so the ids are expected to be below
			// the inventory size computed above.
			inv.setItem(prefabs[i].getPrefabLocalID(), is.clone());
		}
		
		return inv;
	}
	
	/**
	 * Red-coloured text sent to senders that lack operator rights.
	 */
	private static final String msg_nopermission = new StringBuilder(ChatColor.RED.toString()).append("Invalid Permission").toString();
	private static final String msg_playeronlycmd = "Command not available for console.";
	private static final String msg_fail2exe = "Cannot execute this command now.";
	
	/**
	 * Dispatches on the label; each branch validates its arguments one level at a time and answers
	 * with a message, returning true on success and false otherwise, and a false return makes
	 * Bukkit also print the command's usage text.
	 */
	public final boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// vote [id]: only players may vote, only while a poll is active, and the id must parse as
		// an int.
		if(label.equals(cmd_vote))
		{
			if(sender instanceof Player)
			{
				if(currentpoll.isActive())
				{
					if(args.length >= 1)
					{
						try
						{
							int id = Integer.parseInt(args[0]);
							// Whether the vote counts, for example an unknown id, is decided by
							// Poll; this branch only reports the boolean result.
							if(currentpoll.registerVote(id, (Player) sender))
							{
								((Player)sender).sendMessage("You vote was registered.");
								return true;
							}
							else
							{
								((Player)sender).sendMessage("Unable to register vote.");
								return false;
							}
						}
						catch (NumberFormatException e)
						{
							((Player)sender).sendMessage("Error parsing vote is specified.");
							return false;
						}
					}
					else
					{
						((Player)sender).sendMessage("Usage: vote [vote id]");
						return false;
					}
				}
				else
				{
					((Player)sender).sendMessage("No polls are currently active.");
					return false;
				}
			}
			else
			{
				sender.sendMessage(msg_playeronlycmd);
				return false;
			}
		}
		else if(label.equals(cmd_class))
		{
			// class: opens the class selection inventory for a player, allowed only while the game
			// handler is in the GAME or LOBBY state.
			if(sender instanceof Player)
			{
				if(gamehandler != null && (gamehandler.getGameState() == GameState.GAME || gamehandler.getGameState() == GameState.LOBBY))
				{
					((Player)sender).openInventory(getClassInventory((Player) sender));
					return true;
				}
				else
				{
					sender.sendMessage(msg_fail2exe);
					return false;
				}
			}
			else
			{
				sender.sendMessage(msg_playeronlycmd);
				return false;
			}
		}
		else if(label.equals(cmd_mapedit))
		{
			// mapedit needs an operator player or the console; checkGenericPermission has already
			// told a non-operator player why it failed.
			if(checkGenericPermission(sender))
			{
				if(args.length >= 1)
				{
					MapManager.CTFMap map = mapmgr.getMap(args[0]);
					if(map != null)
					{
						// Team, flag and lobby edits need the map's world, so the map has to be
						// loaded first.
						if(!map.isLoaded())
						{
							sender.sendMessage("Map must be loaded prior editing its settings.");
							return false;
						}
						// Maps are compared by id, so the map the game handler is running cannot
						// be changed under it.
						if(gamehandler != null && gamehandler.getGameMap() != null && gamehandler.getGameMap().getID() == map.getID())
						{
							sender.sendMessage("Cannot modify map that is used by game handler.");
							return false;
						}
						if(args.length >= 2)
						{
							if(args[1].equalsIgnoreCase("teams"))
							{
								if(args.length >= 3)
								{
									// teams setcount N: a non-integer N is reported; the range N
									// may take is left to the map.
									if(args[2].equalsIgnoreCase("setcount"))
									{
										if(args.length >= 4)
										{
											try
											{
												map.setTeamCount(Integer.parseInt(args[3]));
												sender.sendMessage(new StringBuilder("Map count set to ").append(args[3]).append(".").toString());
												return true;
											}
											catch (NumberFormatException e)
											{
												sender.sendMessage("Error occured while parsing team count.");
												return false;
											}
										}
										else
										{
											sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams setcount [int{number of teams}]").toString());
											return false;
										}
									}
									else if(args[2].equalsIgnoreCase("get"))
									{
										if(args.length >= 4)
										{
											try
											{
												// Looked up by team name; every parse error inside
												// this try that is not caught more narrowly, such as
												// a bad setflag coordinate, ends in the generic
												// unknown error message below.
												TeamData team = map.getTeamByName(args[3]);
												if(team == null)
												{
													sender.sendMessage(new StringBuilder("Team with name '").append(args[3]).append("' was not found in map '").append(map.getName()).append("'.").toString());
													return false;
												}
												else
												{
													if(args.length >= 5)
													{
														if(args[4].equalsIgnoreCase("setflag"))
														{
															// With three coordinates the flag is placed at them
															// in the map's world; without them a player's own
															// position is used instead.
															if(args.length >= 8)
															{
																double x = Double.parseDouble(args[5]);
																double y = Double.parseDouble(args[6]);
																double z = Double.parseDouble(args[7]);
																team.setFlag(new Location(map.getWorld(), x, y, z));
																sender.sendMessage(new StringBuilder("Flag location[").append(x).append(", ").append(y).append(", ").append(z).append("] set for team '").
																		append(team.getName()).append("' in map '").append(map.getName()).append("'.").toString());
																return true;
															}
															else
															{
																if(sender instanceof Player)
																{
																	// Worlds are compared by UID, so a player standing
																	// in another world cannot put a flag location into
																	// this map.
																	if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID()))
																	{
																		// The player's location is cloned so the stored flag
																		// does not change when the player moves.
																		team.setFlag(((Player)sender).getLocation().clone());
																		sender.sendMessage(new StringBuilder("Set flag location of team '").append(team.getName()).append("' in map '").append(map.getName()).
																				append("' to current location.").toString());
																		return true;
																	}
																	else
																	{
																		sender.sendMessage("You are located in different world.");
																		return false;
																	}
																}
																else
																{
																	sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams ").append(team.getName()).append(" setflag [x y z]").toString());
																	return false;
																}
															}
														}
														else if(args[4].equalsIgnoreCase("setspawn"))
														{
															// setspawn follows the same rules as setflag: three
															// coordinates in the map's world, or the calling
															// player's own position in that world.
															if(args.length >= 8)
															{
																double x = Double.parseDouble(args[5]);
																double y = Double.parseDouble(args[6]);
																double z = Double.parseDouble(args[7]);
																team.setSpawn(new Location(map.getWorld(), x, y, z));
																sender.sendMessage(new StringBuilder("Spawn location[").append(x).append(", ").append(y).append(", ").append(z).append("] set for team '").
																		append(team.getName()).append("' in map '").append(map.getName()).append("'.").toString());
																return true;
															}
															else
															{
																if(sender instanceof Player)
																{
																	if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID()))
																	{
																		team.setSpawn(((Player)sender).getLocation().clone());
																		sender.sendMessage(new StringBuilder("Set spawn location of team '").append(team.getName()).append("' in map '").append(map.getName()).
																				append("' to current location.").toString());
																		return true;
																	}
																	else
																	{
																		sender.sendMessage("You are located in different world.");
																		return false;
																	}
																}
																else
																{
																	sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams ").append(team.getName()).append(" setspawn [x y z]").toString());
																	return false;
																}
															}
														}
														else if(args[4].equalsIgnoreCase("setname"))
														{
															// setname takes only the single next argument, so a
															// name with spaces keeps just its first word.
															if(args.length >= 6)
															{
																String prevName = team.getName();
																team.setName(args[5]);
																sender.sendMessage(new StringBuilder("Changed name of team from '").append(prevName).append("' to '").append(team.getName()).append("' in map '").append(map.getName()).append("'.").toString());
																return true;
															}
															else
															{
																sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams ").append(team.getName()).append(" setname [new name]").toString());
																return false;
															}
														}
														else if(args[4].equalsIgnoreCase("setflagdata"))
														{
															if(args.length >= 6)
															{
																try
																{
																	// Byte.parseByte accepts only -128 to 127; anything
																	// outside that range or non-numeric is reported as a
																	// parse error.
																	team.setFlagData(Byte.parseByte(args[5]));
																	sender.sendMessage(new StringBuilder("Changed flag data of team '").append(team.getName()).append("' to '").append(args[5]).append("' in map '").append(map.getName()).append("'.").toString());
																	return true;
																}
																catch(NumberFormatException e)
																{
																	sender.sendMessage("Error occured while parsing data.");
																	return false;
																}
															}
															else
															{
																sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams ").append(team.getName()).append(" setflagdata [int{WOOL damage value}]").toString());
																return false;
															}
														}
														else
														{
															sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams [setcount | get]").toString());
															return false;
														}
													}
													else
													{
														sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams ").append(team.getName()).append(" [setflag | setspawn | setname | setflagdata]").toString());
														return false;
													}
												}
											}
											catch(Exception e)
											{
												sender.sendMessage("Unknown error occured while executing command.");
												return false;
											}
										}
										else
										{
											sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams get {team name} [setflag | setspawn | setname | setflagdata]").toString());
											return false;
										}
									}
									else
									{
										sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams [setcount | get]").toString());
										return false;
									}
								}
								else
								{
									sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" teams [setcount | get]").toString());
									return false;
								}
							}
							else if(args[1].equalsIgnoreCase("setflagcaps"))
							{
								if(args.length >= 3)
								{
									try
									{
										// setflagcaps N: stores the number of flag captures a team
										// needs to win this map.
										map.setFlagCaps(Integer.parseInt(args[2]));
										sender.sendMessage(new StringBuilder("'").append(map.getName()).append("' essential flag captures set to ")
												.append(args[2]).append(".").toString());
										return true;
									}
									catch (NumberFormatException e)
									{
										sender.sendMessage("Error parsing flag capture limit.");
										return false;
									}
								}
								else
								{
									sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" setflagcaps [int{number of caps to win}]").toString());
									return false;
								}
							}
							else if(args[1].equalsIgnoreCase("teamlist"))
							{
								String msg = new StringBuilder("Team List in world '").append(map.getName()).append("':").toString();
								// Lists the team names by index from 0 up to the map's team count,
								// one per line.
								for(int i=0;i<map.getTeamCount();i++)
								{
									msg = new StringBuilder(msg).append("\n").append(map.getTeamByIndex(i).getName()).toString();
								}
								msg = new StringBuilder(msg).append("\nEnd of Team List").toString();
								sender.sendMessage(msg);
								return true;
							}
							else if(args[1].equalsIgnoreCase("savechanges"))
							{
								sender.sendMessage(new StringBuilder("Pushing configuration save for map '").append(map.getName()).append("' ...").toString());
								try
								{
									// Asks the map to save its new settings, passing the sender
									// along; any exception is reported in red and its stack trace
									// printed.
									map.SaveNewSettings(sender);
									sender.sendMessage(new StringBuilder("Configuration save completed for map '").append(map.getName()).append("'.").toString());
									return true;
								}
								catch(Exception e)
								{
									sender.sendMessage(new StringBuilder(ChatColor.RED.toString()).append("Configuration save failed for map '").append(map.getName()).append("'.").toString());
									e.printStackTrace();
									return false;
								}
							}
							else if(args[1].equalsIgnoreCase("setlobbyspawn"))
							{
								// setlobbyspawn takes x y z, optionally followed by yaw and pitch;
								// without coordinates a player's own position in the map's world
								// is used.
								if(args.length >= 5)
								{
									try
									{
										double x = Double.parseDouble(args[2]);
										double y = Double.parseDouble(args[3]);
										double z = Double.parseDouble(args[4]);
										// Yaw and pitch are read only as a pair, so with four
										// values such as 10 64 -5 90 the lone yaw is ignored and
										// the three-value overload is used.
										if(args.length >= 7)
										{
											float yaw = Float.parseFloat(args[5]);
											float pitch = Float.parseFloat(args[6]);
											map.setLobbyLocation(x, y, z, yaw, pitch);
											sender.sendMessage(new StringBuilder("'").append(map.getName()).append(" lobby location was set to [")
													.append(x).append(", ").append(y).append(", ").append(z).append(", ").append(yaw).append(", ")
													.append(pitch).append("].").toString());
											return true;
										}
										else
										{
											map.setLobbyLocation(x, y, z);
											sender.sendMessage(new StringBuilder("'").append(map.getName()).append(" lobby location was set to [")
													.append(x).append(", ").append(y).append(", ").append(z).append("].").toString());
											return true;
										}
									}
									catch(NumberFormatException e)
									{
										sender.sendMessage("Error occured while parsing coordinates.");
										return false;
									}
									catch(Exception e)
									{
										sender.sendMessage("Unknown error occured while executing command.");
										e.printStackTrace(System.out);
										return false;
									}
								}
								else
								{
									if(sender instanceof Player)
									{
										if(((Player)sender).getWorld().getUID().equals(map.getWorld().getUID()))
										{
											// The current location is cloned so later movement of
											// the player does not change the stored lobby
											// location.
											map.setLobbyLocation(((Player)sender).getLocation().clone());
											sender.sendMessage(new StringBuilder("'").append(map.getName()).append("' lobby location was set to your current location.").toString());
											return true;
										}
										else
										{
											sender.sendMessage("You are located in different world.");
											return false;
										}
									}
									else
									{
										sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" setlobbyspawn [x y z {yaw pitch}]").toString());
										return false;
									}
								}
							}
							else
							{
								sender.sendMessage(new StringBuilder("Usage: mapedit ").append(map.getName()).append(" [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]").toString());
								return false;
							}
						}
						else
						{
							String msg = new StringBuilder("Usage: mapedit ").append(map.getName()).append(" [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]").toString();
							sender.sendMessage(msg);
							return false;
						}
					}
					else
					{
						sender.sendMessage(new StringBuilder("Specified map '").append(args[0]).append("' was not found.").toString());
						return false;
					}
				}
				else
				{
					sender.sendMessage(new StringBuilder("Usage: mapedit [map_name] [savechanges | teamlist | teams | setlobbyspawn | setflagcaps]\n")
							.append(ChatColor.RESET).append("Be sure to call ").append(ChatColor.RED).append("mapedit [map name] savechanges")
							.append(ChatColor.RESET).append(" before calling any other commands after setting up a map!!!").toString());
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		else if(label.equals(cmd_tpworld))
		{
			// tpworld: player-only and operator-only, because it moves the sender into another
			// loaded world.
			if(sender instanceof Player)
			{
				if(checkGenericPermission(sender))
				{
					if(args.length >= 1)
					{
						// Map worlds are named with the "CTF/maps/" prefix, so a bare map name is
						// retried with that prefix.
						World w = Bukkit.getWorld(args[0]);
						if(w == null)
						{
							w = Bukkit.getWorld(new StringBuilder(MapManager.mapsfolder).append(args[0]).toString());
						}
						if(w != null)
						{
							Location l = null;
							MapManager.CTFMap map = mapmgr.getMap(args[0]);
							// If the name is also a loaded map whose world is the one found, the
							// map's lobby spawn is preferred over the world's own spawn.
							if(map != null && (map.isLoaded() && map.getWorld().getUID().equals(w.getUID())))
								l = map.getLobbySpawn();
							if(l == null)
								l = w.getSpawnLocation();
							// Given coordinates replace only x, y and z; yaw and pitch stay as
							// they were in the chosen base location.
							if(args.length >= 4)
							{
								try
								{
									l.setX(Double.parseDouble(args[1]));
									l.setY(Double.parseDouble(args[2]));
									l.setZ(Double.parseDouble(args[3]));
								}
								catch(NumberFormatException e)
								{
									sender.sendMessage("Error occured while parsing coordinates.");
									return false;
								}
								sender.sendMessage("Teleporting to specified destination of target world...");
							}
							else
							{
								sender.sendMessage("Teleporting to specified world...");
							}
							((Player) sender).teleport(l);
							return true;
						}
						else
						{
							sender.sendMessage(new StringBuilder("Specified world '").append(args[0]).append("' does not exist or is not loaded.").toString());
							return false;
						}
					}
					else
					{
						sender.sendMessage("Usage: tpworld [world name]\nGet list of available worlds with 'listworlds'.");
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				sender.sendMessage(msg_playeronlycmd);
				return false;
			}
		}
		else if(label.equals(cmd_listworlds))
		{
			if(checkGenericPermission(sender))
			{
				// Each loaded world is listed by name with its UID, coloured for chat.
				String msg = new StringBuilder(ChatColor.WHITE.toString()).append("Loaded worlds:").toString();
				for(World w: Bukkit.getWorlds())
				{
					String wname = w.getName();
					// Map worlds are listed by their bare names.
					if(wname.startsWith(MapManager.mapsfolder))
						wname = wname.substring(MapManager.mapsfolder.length());
					msg = new StringBuilder(msg).append("\n").append(ChatColor.RESET)
							.append(ChatColor.YELLOW).append(wname).append(ChatColor.GRAY).append("{world_uid=").append(w.getUID()).append("}").toString();
				}
				msg = new StringBuilder(msg).append(ChatColor.RESET).append(ChatColor.WHITE).append("\nEnd of worlds list.").toString();
				sender.sendMessage(msg);
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(label.equals(cmd_listmaps))
		{
			if(checkGenericPermission(sender))
			{
				String msg = "Found maps:";
				// Lists every known map with its id and its loaded and setup flags; getMapByIndex
				// is called once for each field.
				for(int i=0;i<mapmgr.getMapCount();i++)
				{
					msg = new StringBuilder(msg).append("\n").append(mapmgr.getMapByIndex(i).getName())
							.append(" {map_id=").append(mapmgr.getMapByIndex(i).getID()).append(", loaded=").append(mapmgr.getMapByIndex(i).isLoaded())
							.append(", setup=").append(mapmgr.getMapByIndex(i).isSetup()).append("}").toString();
				}
				msg = new StringBuilder(msg).append("\nEnd of maps list.").toString();
				sender.sendMessage(msg);
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(label.equals(cmd_unloadmap))
		{
			// unloadmap checks the argument count before permission, so a sender without rights
			// who gives no name still sees the usage line.
			if(args.length >= 1)
			{
				if(checkGenericPermission(sender))
				{
					MapManager.CTFMap map = mapmgr.getMap(args[0]);
					if(map != null)
					{
						boolean force = false;
						// Only the word "true", ignoring case, as the second argument forces the
						// unload; any other value leaves force off.
						if(args.length >= 2)
						{
							if(args[1].equalsIgnoreCase("true"))
								force = true;
						}
						if(map.unload(force))
						{
							if(force)
								sender.sendMessage("Map sucessfully unloaded with force.");
							else
								sender.sendMessage("Map sucessfully unloaded.");
							return true;
						}
						else
						{
							sender.sendMessage("Unable to unload specified map.");
							return false;
						}
					}
					else
					{
						sender.sendMessage(new StringBuilder("No map with name '").append(args[0]).append("' was found.").toString());
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				sender.sendMessage("Usage: unloadmap [map name]");
				return false;
			}
		}
		else if(label.equals(cmd_loadmap))
		{
			if(args.length >= 1)
			{
				if(checkGenericPermission(sender))
				{
					MapManager.CTFMap map = mapmgr.getMap(args[0]);
					if(map != null)
					{
						try
						{
							// Any exception while loading is reported as an unknown error and its
							// stack trace printed.
							map.load();
						}
						catch(Exception e)
						{
							sender.sendMessage(msg_unknownerror);
							e.printStackTrace();
							return false;
						}
						sender.sendMessage(new StringBuilder("Map '").append(map.getName()).append(" loaded.").toString());
						return true;
					}
					else
					{
						sender.sendMessage(new StringBuilder("No map with name '").append(args[0]).append("' was found.").toString());
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			else
			{
				sender.sendMessage("Usage: loadmap [map name]");
				return false;
			}
		}
		else if(label.equals(cmd_ctf))
		{
			if(args.length >= 1)
			{
				// Only the set sub-command is handled; any other first argument gets no reply and
				// reaches the final return false.
				if(args[0].equalsIgnoreCase("set"))
				{
					if(args.length >= 2)
					{
						if(args[1].equalsIgnoreCase("minplayers"))
						{
							// Uses CommandSender.isOp, so the console may set this as well as
							// operator players.
							if(sender.isOp())
							{
								if(args.length >= 3)
								{
									try
									{
										GameHandler.setMinPlayers(Integer.parseInt(args[2]));
										// The text is stored only after parseInt has accepted it,
										// so the config never holds an unparsable count; it is
										// stored as typed, so "007" is saved while 7 is used.
										tc.setStringValue("MinPlayersToStart", args[2]);
										tc.saveConfig();
										sender.sendMessage(new StringBuilder("Minimum player count to start set to ").append(args[2]).append(".").toString());
										return true;
									}
									catch(NumberFormatException e)
									{
										sender.sendMessage("Error occured while parsing minplayer count.");
										return false;
									}
								}
								else
								{
									sender.sendMessage("Usage: ctf set minplayers [int{player count to start}]");
									return false;
								}
							}
							else
							{
								sender.sendMessage(msg_nopermission);
								return false;
							}
						}
						else if(args[1].equalsIgnoreCase("autostart"))
						{
							if(sender.isOp())
							{
								if(args.length >= 3)
								{
									boolean astart;
									// Only "true" or "false", ignoring case, are accepted; the
									// text is then stored as typed, which onEnable reads back
									// case-insensitively.
									if(args[2].equalsIgnoreCase("true"))
									{
										astart = true;
									}
									else if(args[2].equalsIgnoreCase("false"))
									{
										astart = false;
									}
									else
									{
										sender.sendMessage("Usage: ctf set autostart [true | false]");
										return false;
									}
									
									autoexe = astart;
									tc.setStringValue("AutoStart", args[2]);
									tc.saveConfig();
									sender.sendMessage(new StringBuilder("AutoStart property set to ").append(args[2]).append(".").toString());
									return true;
								}
								else
								{
									sender.sendMessage("Usage: ctf set autostart [true | false]");
									return false;
								}
							}
							else
							{
								sender.sendMessage(msg_nopermission);
								return false;
							}
						}
						else if(args[1].equalsIgnoreCase("globalspawn"))
						{
							// With at least three coordinates the spawn is set from them;
							// otherwise an operator player's current position is used.
							if(args.length >= 5)
							{
								// A player sender has to be an operator for the coordinate form.
								if(sender instanceof Player)
								{
									if(!((Player) sender).isOp())
									{
										sender.sendMessage(msg_nopermission);
										return false;
									}
								}
								try
								{
									double x = Double.parseDouble(args[2]);
									double y = Double.parseDouble(args[3]);
									double z = Double.parseDouble(args[4]);
									float yaw = 0f;
									float pitch = 0f;
									if(args.length >= 7)
									{
										yaw = Float.parseFloat(args[5]);
										pitch = Float.parseFloat(args[6]);
									}
									// The global spawn always lies in the first loaded world; yaw
									// and pitch default to 0 when they are not both given.
									globalspawn = new Location(Bukkit.getWorlds().get(0), x, y, z, yaw, pitch);
									// Stored in the location{...} form so that parseLocation in
									// onEnable can read it back on the next start.
									tc.setStringValue("GlobalSpawn", locationToString(globalspawn.getX(), globalspawn.getY(), globalspawn.getZ(), globalspawn.getYaw(), globalspawn.getPitch()));
									tc.saveConfig();
									sender.sendMessage(new StringBuilder("Global Spawn location successfully set to new coordinates. [")
											.append(x).append(", ").append(y).append(", ").append(z).append(", ").append(yaw).append(", ").append(pitch).append("]").toString());
									return true;
								}
								catch(NumberFormatException e)
								{
									sender.sendMessage("Error occured while parsing coordinates.");
									return false;
								}
								catch(Exception e)
								{
									sender.sendMessage(msg_unknownerror);
									return false;
								}
							}
							else
							{
								if(sender instanceof Player)
								{
									if(((Player)sender).isOp())
									{
										// Only positions in the first loaded world are accepted,
										// matching the world parseLocation is given at enable.
										if(((Player)sender).getWorld().getUID().equals(Bukkit.getWorlds().get(0).getUID()))
										{
											globalspawn = new Location(((Player)sender).getWorld(), ((Player)sender).getLocation().getX(), ((Player)sender).getLocation().getY(),
													((Player)sender).getLocation().getZ(), ((Player)sender).getLocation().getYaw(), ((Player)sender).getLocation().getPitch());
											tc.setStringValue("GlobalSpawn", locationToString(globalspawn.getX(), globalspawn.getY(), globalspawn.getZ(), globalspawn.getYaw(), globalspawn.getPitch()));
											tc.saveConfig();
											sender.sendMessage("Global Spawn location successfully set to your current location.");
											return true;
										}
										else
										{
											sender.sendMessage(new StringBuilder(ChatColor.RED.toString()).append("Cannot set global spawn in non-initial world.").toString());
											return false;
										}
									}
									else
									{
										sender.sendMessage(msg_nopermission);
										return false;
									}
								}
								else
								{
									sender.sendMessage("Usage: ctf set globalspawn [x y z {yaw pitch}]\nDefault world used.");
									return false;
								}
							}
						}
						else
						{
							sender.sendMessage("Usage: ctf set [globalspawn | autostart | minplayers]");
							return false;
						}
					}
					else
					{
						sender.sendMessage("Usage: ctf set [globalspawn | autostart | minplayers]");
						return false;
					}
				}
			}
			else
			{
				sender.sendMessage("Usage: ctf [set]");
				return false;
			}
		}
		else if(label.equals(cmd_console) && sender == Bukkit.getServer().getConsoleSender())
		{
			// Reached only when the label is console and the sender is the server console itself;
			// every other sender falls through to false.
			console.Show();
			return true;
		}
		// Reached for labels this plugin does not handle, for console from a non-console sender,
		// and for ctf with an unknown first argument.
		return false;
	}
	
	/**
	 * Returns the last segment of the server's package name. For example,
	 * "org.bukkit.craftbukkit.v1_8_R3" gives "v1_8_R3".
	 */
	static final String getVersion()
	{
		String packageName = Bukkit.getServer().getClass().getPackage().getName();
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}
	
	/**
	 * Falls back to the default location computed in onEnable when no global spawn is configured.
	 */
	static final Location getGlobalSpawn()
	{
		if(instance.globalspawn == null)
			return instance.defaultspawnlocation;
		else
			return instance.globalspawn;
	}
	
	/**
	 * Returns the live list, so callers see later joins and quits and any change they make affects
	 * this plugin too.
	 */
	static final List<Player> getGamePlayers()
	{
		return instance.gameplayers;
	}
	
	/**
	 * Ends the current poll and starts a new "map" poll listing the names of all set-up maps; with
	 * no set-up maps the old poll is ended but no new one begins.
	 */
	static final void requestNewMap()
	{
		instance.currentpoll.endPoll();
		MapManager.CTFMap[] maps = instance.mapmgr.getSetupMaps();
		String[] names = new String[maps.length];
		for(int i=0;i<names.length;i++)
		{
			names[i] = maps[i].getName();
		}
		if(names.length > 0)
		{
			instance.currentpoll.beginPoll("map", names);
		}
	}
	
	/**
	 * Ends the poll and looks up the winning entry's name in the map manager; returns null when
	 * Poll reports no winner or no map has that name.
	 */
	static final MapManager.CTFMap getVotedMap()
	{
		instance.currentpoll.endPoll();
		Poll.Vote mapvote = instance.currentpoll.getWinnerVote();
		if(mapvote != null)
			return instance.mapmgr.getMap(mapvote.name);
		else
			return null;
	}
	
	static final PrefabManager<CTFBattleClass> getPrefabManager()
	{
		return instance.pm;
	}
	
	static final MapManager getMapManager()
	{
		return instance.mapmgr;
	}
	
	static final CTFPLUGIN getInstance()
	{
		return instance;
	}
	
	static final GameHandler getGameHandler()
	{
		return instance.gamehandler;
	}
	
	/**
	 * Passes the block change to the game handler if one exists; before onEnable has built it the
	 * call does nothing.
	 */
	static final void modifyBlock(Block block, int repairdelay, Material newmat, byte data)
	{
		if(instance.gamehandler != null)
			instance.gamehandler.modifyBlock(block, repairdelay, newmat, data);
	}
	
	static final void resetBlock(Block block)
	{
		if(instance.gamehandler != null)
			instance.gamehandler.resetBlock(block);
	}
	
	/**
	 * Registers an entity spawned during a game for removal; outside the GAME state, or with no
	 * game handler, the entity is returned untouched. Synchronized on the class, so concurrent
	 * callers take turns.
	 */
	static final synchronized <T extends Entity> T addSpawnedEntity(T e, int removedelay)
	{
		if(instance.gamehandler != null && instance.gamehandler.getGameState() == GameState.GAME)
		{
			// A delay of 0 is treated like a negative delay: no timed removal is scheduled.
			if(removedelay == 0) removedelay = -1; //special value
			// A positive delay schedules a one-shot task that removes the entity after that many
			// server ticks.
			if(removedelay > 0)
				new BukkitRunnable()
				{
					@Override
					public void run() {
						e.remove();
					}
				}.runTaskLater(getInstance(), removedelay);
			else
				if(e instanceof Arrow)
				{
					// With no positive delay, arrows are handed to the game handler's own removal
					// schedule; other entities are left in place.
					instance.gamehandler.scheduleArrowRemove((Arrow)e);
				}
		}
		return e;
	}
	
	/**
	 * Starts a repeating scheduler task with no initial delay and the given period, wrapped in a
	 * TickTimer tied to the battle class; returns null on failure, so callers must check for it.
	 */
	static final TickTimer startTask(Runnable runnable, int delay, CTFBattleClass instance)
	{
		try
		{
			// The parameter named instance hides the static field, which is why the plugin is
			// named here as CTFPLUGIN.instance.
			return new TickTimer(instance, Bukkit.getScheduler().runTaskTimer(CTFPLUGIN.instance, runnable, 0, delay));
		}
		catch(Exception e)
		{
			// Finds which class started the timer so the log names the class and its local id
			// alongside the stack trace.
			Prefab<CTFBattleClass> p = getInstance().pm.getPrefabByInstance(instance);
			System.out.println(new StringBuilder("Exception caught in timer.\nSuspected class: ").append(p.name).append("\nClass ID: ").append(p.getPrefabLocalID()).append("\nException:\n").toString());
			e.printStackTrace(System.out);
			return null;
		}
	}
	
	/**
	 * Returns the class's name, or ClassNotFound(id) such as ClassNotFound(7) when the prefab with
	 * that id has a null name.
	 */
	static final String BattleClassIdToString(int classID)
	{
		String name = instance.pm.getPrefabByID(classID).name;
		return name == null ? new StringBuilder("ClassNotFound(").append(classID).append(")").toString() : name;
	}
	
	/**
	 * Unchecked, so the throws clause on parseLocation is documentation only and callers are not
	 * forced to catch it.
	 */
	static final class LocationParseException extends RuntimeException
	{
		private static final long serialVersionUID = 7875052097808398549L;
		public LocationParseException(String msg)
		{
			super(msg);
		}
	}

	/*
	Usage: 
	location{x=1,y=2,z=3,yaw=4,pitch=5}
	Invalid characters are ignored, so be careful about syntax.
	Decimal point character is '.', not ','.
 	*/
	static final Location parseLocation(String str, World world) throws LocationParseException
	{
		// Rejects null, empty and the placeholder "null" at once, so the stored "null" is never
		// scanned.
		if(str == null || str.isEmpty() || str.equalsIgnoreCase("null"))
			throw new LocationParseException("Invalid string.");
		
		// NaN marks a field not yet seen; any field still NaN at the end makes the whole parse
		// fail.
		double x_ = Double.NaN;
		double y_ = Double.NaN;
		double z_ = Double.NaN;
		float yaw_ = Float.NaN;
		float pitch_ = Float.NaN;
		
		// State 0 skips everything up to the first '{', so the "location" prefix and any other
		// leading text are ignored; from there state 1 scans each character for a field name.
		int state = 0; //read_open
		for(int i=0; i<str.length(); i++)
		{
			try
			{
				if(state == 0 && str.charAt(i) == '{') //start reading x
				{
					state = 1; //going to 1
					continue;
				}
			}
			catch(Exception e)
			{
				throw new LocationParseException("Error parsing open bracket.");
			}
			
			//state will change in the previous step, we are avoiding processing read problems here
			if(state == 1)
			{
				//x
				try
				{
					// Each of x, y, z and yaw is read from after its '=' up to the next comma, so
					// these four must each be followed by a comma; a missing comma makes the
					// substring throw, which is reported as a parse error.
					if(str.charAt(i) == 'x' && str.charAt(i+1) == '=')
					{
						x_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
						continue;
					}
				}
				catch(Exception e)
				{
					throw new LocationParseException("Error parsing 'X'.");
				}
				
				//y
				try
				{
					// Checked before yaw; on "yaw=" the second character is 'a', not '=', so this
					// test fails and the yaw test below matches instead.
					if(str.charAt(i) == 'y' && str.charAt(i+1) == '=')
					{
						y_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
						continue;
					}
				}
				catch(Exception e)
				{
					throw new LocationParseException("Error parsing 'Y'.");
				}
				
				//z
				try
				{
					if(str.charAt(i) == 'z' && str.charAt(i+1) == '=')
					{
						z_ = Double.parseDouble(str.substring(i+2, str.indexOf(',', i+2)));
						continue;
					}
				}
				catch(Exception e)
				{
					throw new LocationParseException("Error parsing 'Z'.");
				}
				
				//yaw
				try
				{
					// For "location{x=1.0,y=2.0,z=3.0,yaw=4.0,pitch=5.0}" this reads 4.0; digits
					// and punctuation between the names never match any test, so they are skipped
					// one character at a time.
					if(str.charAt(i) == 'y' && str.charAt(i+1) == 'a' && str.charAt(i+2) == 'w' && str.charAt(i+3) == '=')
					{
						yaw_ = Float.parseFloat(str.substring(i+4, str.indexOf(',', i+4)));
						continue;
					}
				}
				catch(Exception e)
				{
					throw new LocationParseException("Error parsing 'YAW'.");
				}
				
				//pitch
				try
				{
					// Pitch is the last field and ends at the closing '}' instead of a comma.
					if(str.charAt(i) == 'p' && str.charAt(i+1) == 'i' && str.charAt(i+2) == 't' && str.charAt(i+3) == 'c' && str.charAt(i+4) == 'h' && str.charAt(i+5) == '=')
					{
						pitch_ = Float.parseFloat(str.substring(i+6, str.indexOf('}', i+6)));
					}
				}
				catch(Exception e)
				{
					throw new LocationParseException("Error parsing 'PITCH'.");
				}
			}
			
		}
		
		// All five fields are required; a string without yaw and pitch fails even when x, y and z
		// were read.
		if(Double.isNaN(x_) || Double.isNaN(y_) || Double.isNaN(z_) || Float.isNaN(yaw_) || Float.isNaN(pitch_))
			throw new LocationParseException("Error parsing location.");
		
		return new Location(world, x_, y_, z_, yaw_, pitch_);
	}
	
	/**
	 * Returns the smallest multiple of nine not below init, never less than nine: 0 to 9 give 9,
	 * 10 gives 18, 20 gives 27.
	 */
	private static final int getMinMultipleOfNine(int init)
	{
		int mult = 9;
		// The first pass sets mult to 9 again, and each further pass raises it by nine until it
		// reaches init.
		for(int i=9; init > mult; i+=9)
		{
			mult = i;
		}
		return mult;
	}
	
	/**
	 * Allows operator players and the console; a non-operator player is told so, while any other
	 * sender is refused without a message.
	 */
	private static final boolean checkGenericPermission(CommandSender sender)
	{
		if(sender instanceof Player)
		{
			if(!((Player)sender).isOp())
			{
				sender.sendMessage(msg_nopermission);
				return false;
			}
			return true;
		}
		else if(sender == Bukkit.getConsoleSender())
		{
			// Compared by identity with the server's single console sender object.
			return true;
		}
		else return false;
	}
	
	/**
	 * Writes the form parseLocation reads, for example
	 * location{x=1.0,y=2.0,z=3.0,yaw=4.0,pitch=5.0}; very large values appear as 1.0E7, which
	 * Double.parseDouble also accepts.
	 */
	static final String locationToString(double x, double y, double z, double yaw, double pitch)
	{
		return new StringBuilder("location{x=").append(x).append(",y=").append(y).append(",z=").append(z).append(",yaw=").append(yaw).append(",pitch=").append(pitch).append("}").toString();
	}
	
	/**
	 * Folds a UUID into an int using long arithmetic, which wraps silently on overflow.
	 */
	static final int computeInt(UUID uuid)
	{
	    long lsb = uuid.getLeastSignificantBits();
	    long msb = uuid.getMostSignificantBits();
	    long result = lsb;
	    // Mixes both halves: 31 times the low half plus the high half divided by 63.
	    result = 31 * result + msb / 63;
	    // The division by 6,400,000 shrinks the range, but the quotient can still exceed an int.
	    result /= 6400000;
	    // The cast keeps only the low 32 bits of the long, so the result may be negative.
	    return (int) result;
	}
	
	/**
	 * getItemMeta returns a copy, so the name only takes effect once the meta is written back with
	 * setItemMeta.
	 */
	static final void setDisplayName(ItemStack is, String name)
	{
		ItemMeta im = is.getItemMeta();
		im.setDisplayName(name);
		is.setItemMeta(im);
	}
	/**
	 * Replaces the item's lore with the given lines in order, written back the same way as the
	 * display name.
	 */
	static final void setLore(ItemStack is, String[] lore)
	{
		ItemMeta im = is.getItemMeta();
		im.setLore(toList(lore));
		is.setItemMeta(im);
	}
	/**
	 * Copies the array into a new ArrayList in the same order; an empty array gives an empty list.
	 */
	static final List<String> toList(String[] stringarray)
	{
		ArrayList<String> stringlist = new ArrayList<String>(stringarray.length);
		for(int i=0;i<stringarray.length;i++)
			stringlist.add(stringarray[i]);
		return stringlist;
	}
	/**
	 * Works on a CraftItemStack copy, so the stack passed in is left unchanged and the copy is
	 * returned.
	 */
	static final ItemStack getUnbreakable(ItemStack is)
    {
        CraftItemStack cis = CraftItemStack.asCraftCopy(is);
        NbtFactory.NbtCompound c = NbtFactory.createCompound();
        // The NBT byte 1 under Unbreakable is the vanilla item flag that stops durability loss.
        c.put("Unbreakable", (byte)1);
        NbtFactory.setItemTag(cis, c);
        return cis;
    }
	
	//EVENT HANDLER ROUTINES
	@EventHandler
	public final void PlayerJoin(PlayerJoinEvent event)
	{
		System.out.println("PlayerJoinEvent");
		// Every joining player joins gameplayers whatever the game state.
		gameplayers.add(event.getPlayer());
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.PlayerJoin(event);
		else
		{
			// Outside a game, the join message is suppressed and the player is sent to the global
			// spawn, or to the default spawn when none is set.
			event.setJoinMessage("");
			event.getPlayer().teleport(globalspawn != null ? globalspawn : defaultspawnlocation);
		}
	}
	
	@EventHandler
	public final void PlayerRespawn(PlayerRespawnEvent event)
	{
		System.out.println("PlayerRespawn");
		// Respawns are only handled during a game; otherwise Bukkit's normal respawn applies.
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.PlayerRespawn(event);
	}
	
	@EventHandler
	public final void PlayerQuit(PlayerQuitEvent event)
	{
		System.out.println("PlayerQuit");
		// Removed from the list before the game handler sees the quit, and the handler is told in
		// every state.
		gameplayers.remove(event.getPlayer());
		if(gamehandler != null)
			gamehandler.PlayerQuit(event);
	}

	@EventHandler
	public final void EntityDeath(EntityDeathEvent event)
	{
		System.out.println("EntityDeath");
		// This nested if has no braces, so the else branch below belongs to the outer gamehandler
		// null check.
		if(gamehandler != null)
			if(gamehandler.getGameState() == GameState.GAME)
				gamehandler.EntityDeath(event);
			else
			{
				// Outside a game, the entity is healed and moved to the current game map's lobby
				// spawn. Without a game handler or a game map, it goes to the global spawn.
				event.getEntity().setHealth(event.getEntity().getMaxHealth());
				event.getEntity().teleport(gamehandler.getGameMap() != null ? gamehandler.getGameMap().getLobbySpawn() : getGlobalSpawn());
			}
		else
		{
			event.getEntity().setHealth(event.getEntity().getMaxHealth());
			event.getEntity().teleport(getGlobalSpawn());
		}
	}
	
	@EventHandler
	public final void InventoryClick(InventoryClickEvent event)
	{
		System.out.println("InventoryClick");
		// Clicks by a player the game handler counts as in the game go to it; everyone else is
		// handled below.
		if(gamehandler != null && gamehandler.isInGame((Player)event.getWhoClicked()))
			gamehandler.InventoryClick(event);
		else
		{
			// Non-operators outside a game cannot move inventory items; operators are left alone.
			if(!event.getWhoClicked().isOp())
				event.setCancelled(true);
			else
				return;
		}
	}
	
	@EventHandler
	public final void EntityDamageByEntity(EntityDamageByEntityEvent event)
	{
		System.out.println("EntityDamageByEntity");
		// Outside a game no entity can damage another.
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.EntityDamageByEntity(event);
		else
			event.setCancelled(true);
	}
	
	@EventHandler
	public final void EntityExplode(EntityExplodeEvent event)
	{
		System.out.println("EntityExplode");
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.EntityExplode(event);
		else
			event.setCancelled(true);
	}
	
	@EventHandler
	public final void PlayerInteractEntity(PlayerInteractEntityEvent event)
	{
		System.out.println("PlayerInteractEntity");
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.PlayerInteractEntity(event);
		else
			event.setCancelled(true);
	}
	
	@EventHandler
	public final void PlayerInteract(PlayerInteractEvent event)
	{
		System.out.println("PlayerInteract");
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.PlayerInteract(event);
		else
		{
			if(!event.getPlayer().isOp())
				event.setCancelled(true);
			else
				return;
		}
	}
	
	@EventHandler
	public final void PlayerDropItem(PlayerDropItemEvent event)
	{
		System.out.println("PlayerDropItem");
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
		{
			gamehandler.PlayerDropItem(event);
			// The game handler sees the drop first, but the event is then cancelled, so the item
			// never leaves the player during a game.
			event.setCancelled(true);
		}
		else
		{
			if(!event.getPlayer().isOp())
				event.setCancelled(true);
			else
				return;
		}
	}
	
	@EventHandler
	public final void EntityChangeBlock(EntityChangeBlockEvent event)
	{
		System.out.println("EntityChangeBlock");
		// Cancelled in every state, so no entity ever changes a block through this event.
		event.setCancelled(true);
	}
	
	@EventHandler
	public final void PlayerPickupItem(PlayerPickupItemEvent event)
	{
		System.out.println("PlayerPickupItem");
		// Outside a game only operators may pick items up.
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.PlayerPickupItem(event);
		else
		{
			if(!event.getPlayer().isOp())
				event.setCancelled(true);
			else
				return;
		}
	}
	
	@EventHandler
	public final void EntityDamage(EntityDamageEvent event)
	{
		// Outside a game all damage is cancelled, whatever its cause.
		if(gamehandler != null && gamehandler.getGameState() == GameState.GAME)
			gamehandler.EntityDamage(event);
		else
			event.setCancelled(true);
	}
}
