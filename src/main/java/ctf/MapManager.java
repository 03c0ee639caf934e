package ctf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The maps are the folders in CTF/maps/ of the server folder. A map is played in the world named
 * "CTF/maps/" and its name, its own folder, and keeps its settings there.
 */
final class MapManager
{
	static final String mapsfolder = "CTF/maps/";
	
	private final ArrayList<CTFMap> maps = new ArrayList<CTFMap>();
	
	/**
	 * Adds the folders that are not known yet, each with the next ID, and prints them if asked.
	 */
	final void scanMapsFolder(boolean print)
	{
		File folder = new File(System.getProperty("user.dir"), mapsfolder);
		folder.mkdirs();
		File[] mapfolders = folder.listFiles(File::isDirectory);
		Arrays.sort(mapfolders);
		for(File f : mapfolders)
		{
			if(getMap(f.getName()) == null)
			{
				maps.add(new CTFMap(f.getName(), maps.size()));
				if(print)
					System.out.println(new StringBuilder(" - ").append(f.getName()).toString());
			}
		}
	}
	
	final CTFMap getMap(String name)
	{
		for(CTFMap m : maps)
		{
			if(m.getName().equals(name))
				return m;
		}
		return null;
	}
	
	final int getMapCount()
	{
		return maps.size();
	}
	
	final CTFMap getMapByIndex(int index)
	{
		return maps.get(index);
	}
	
	final CTFMap[] getSetupMaps()
	{
		ArrayList<CTFMap> setup = new ArrayList<CTFMap>();
		for(CTFMap m : maps)
		{
			if(m.isSetup())
				setup.add(m);
		}
		return setup.toArray(new CTFMap[setup.size()]);
	}
	
	final int getSetupMapCount()
	{
		return getSetupMaps().length;
	}
	
	final void UnloadAll()
	{
		for(CTFMap m : maps)
			m.unload(true);
	}
	
	final void dispose()
	{
		maps.clear();
	}
	
	/**
	 * One map and its settings. mapedit changes them in memory; SaveNewSettings writes them.
	 * Locations are stored in the locationToString form, without a world: the map's world is set on
	 * them when it loads.
	 */
	static final class CTFMap
	{
		private final String name;
		private final int id;
		private final TinyConfig tc;
		private final ArrayList<TeamData> teams = new ArrayList<TeamData>();
		private World world;
		private Location lobby;
		private int flagcaps;
		private final int flagupdateinterval;
		private final int flagrespawnticks;
		private final int flagdropticklimit;
		
		private CTFMap(String name, int id)
		{
			this.name = name;
			this.id = id;
			tc = new TinyConfig(mapsfolder + name, "map.cfg");
			tc.setExceptionAction(new TinyConfig.ExceptionAction()
			{
				public void ExceptionOccured(Exception e)
				{
					e.printStackTrace(System.out);
				}
			});
			tc.addDefaultStringValue("FlagUpdateInterval", "10");
			tc.addDefaultStringValue("FlagRespawnTicks", "100");
			tc.addDefaultStringValue("FlagDropTickLimit", "400");
			tc.saveConfig();
			flagupdateinterval = Integer.parseInt(tc.getStringValue("FlagUpdateInterval"));
			flagrespawnticks = Integer.parseInt(tc.getStringValue("FlagRespawnTicks"));
			flagdropticklimit = Integer.parseInt(tc.getStringValue("FlagDropTickLimit"));
			try
			{
				lobby = readLocation("LobbySpawn");
				if(tc.contains("FlagCaps"))
					flagcaps = Integer.parseInt(tc.getStringValue("FlagCaps"));
				int count = tc.contains("TeamCount") ? Integer.parseInt(tc.getStringValue("TeamCount")) : 0;
				for(int i=0;i<count;i++)
				{
					String key = new StringBuilder("Team").append(i).append(".").toString();
					TeamData t = new TeamData(tc.getStringValue(key + "Name"));
					t.setSpawn(readLocation(key + "Spawn"));
					t.setFlag(readLocation(key + "Flag"));
					if(tc.contains(key + "FlagData"))
						t.setFlagData(Byte.parseByte(tc.getStringValue(key + "FlagData")));
					teams.add(t);
				}
			}
			catch(Exception e)
			{
				System.out.println(new StringBuilder("Exception occured while reading settings of map '").append(name).append("'.").toString());
				e.printStackTrace(System.out);
			}
		}
		
		private final Location readLocation(String key)
		{
			return tc.contains(key) ? CTFPLUGIN.parseLocation(tc.getStringValue(key), null) : null;
		}
		
		private final void writeLocation(String key, Location l)
		{
			if(l != null)
				tc.setStringValue(key, CTFPLUGIN.locationToString(l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()));
		}
		
		final String getName()
		{
			return name;
		}
		
		final int getID()
		{
			return id;
		}
		
		final boolean isLoaded()
		{
			return world != null;
		}
		
		/**
		 * What still keeps the map from being set up, one part after another; empty when it is set up.
		 */
		private final String getMissingSettings()
		{
			StringBuilder sb = new StringBuilder();
			if(lobby == null)
				sb.append(" lobby spawn;");
			if(flagcaps < 1)
				sb.append(" flag captures to win;");
			if(teams.size() < 2)
				sb.append(" at least two teams;");
			for(TeamData t : teams)
			{
				if(t.getSpawn() == null)
					sb.append(" spawn of team '").append(t.getName()).append("';");
				if(t.getFlag() == null)
					sb.append(" flag of team '").append(t.getName()).append("';");
			}
			return sb.toString();
		}
		
		final boolean isSetup()
		{
			return getMissingSettings().isEmpty();
		}
		
		final boolean isReadyDeployment()
		{
			return isSetup() && isLoaded();
		}
		
		/**
		 * Creates or loads the map's world and sets it on the map's locations.
		 */
		final void load()
		{
			if(world == null)
			{
				world = Bukkit.createWorld(new WorldCreator(mapsfolder + name));
				if(lobby != null)
					lobby.setWorld(world);
				for(TeamData t : teams)
				{
					if(t.getSpawn() != null)
						t.getSpawn().setWorld(world);
					if(t.getFlag() != null)
						t.getFlag().setWorld(world);
				}
			}
		}
		
		/**
		 * False for a map that isn't loaded, and while players are in its world unless forced; forced,
		 * they are sent to the global spawn first. The world is not saved.
		 */
		final boolean unload(boolean force)
		{
			if(world == null)
				return false;
			if(!world.getPlayers().isEmpty())
			{
				if(!force)
					return false;
				for(Player p : world.getPlayers())
					p.teleport(CTFPLUGIN.getGlobalSpawn());
			}
			if(!Bukkit.unloadWorld(world, false))
				return false;
			world = null;
			return true;
		}
		
		final World getWorld()
		{
			return world;
		}
		
		final Location getLobbySpawn()
		{
			return lobby == null ? null : lobby.clone();
		}
		
		final void setLobbyLocation(double x, double y, double z)
		{
			setLobbyLocation(new Location(world, x, y, z));
		}
		
		final void setLobbyLocation(double x, double y, double z, float yaw, float pitch)
		{
			setLobbyLocation(new Location(world, x, y, z, yaw, pitch));
		}
		
		final void setLobbyLocation(Location l)
		{
			lobby = l;
		}
		
		final int getTeamCount()
		{
			return teams.size();
		}
		
		/**
		 * Keeps the first count teams and adds teams named Team1, Team2, ... up to count.
		 */
		final void setTeamCount(int count)
		{
			while(teams.size() > Math.max(count, 0))
				teams.remove(teams.size() - 1);
			while(teams.size() < count)
				teams.add(new TeamData(new StringBuilder("Team").append(teams.size() + 1).toString()));
		}
		
		final TeamData getTeamByIndex(int index)
		{
			return teams.get(index);
		}
		
		final TeamData getTeamByName(String name)
		{
			for(TeamData t : teams)
			{
				if(name.equals(t.getName()))
					return t;
			}
			return null;
		}
		
		final int getFlagCaps()
		{
			return flagcaps;
		}
		
		final void setFlagCaps(int flagcaps)
		{
			this.flagcaps = flagcaps;
		}
		
		final int getFlagUpdateInterval()
		{
			return flagupdateinterval;
		}
		
		final int getFlagRespawnTicks()
		{
			return flagrespawnticks;
		}
		
		final int getFlagDropTickLimit()
		{
			return flagdropticklimit;
		}
		
		/**
		 * Writes the settings to the map's folder and tells the sender what still keeps the map from
		 * being set up, if anything.
		 */
		final void SaveNewSettings(CommandSender sender)
		{
			tc.setStringValue("TeamCount", String.valueOf(teams.size()));
			for(int i=0;i<teams.size();i++)
			{
				String key = new StringBuilder("Team").append(i).append(".").toString();
				TeamData t = teams.get(i);
				tc.setStringValue(key + "Name", t.getName());
				writeLocation(key + "Spawn", t.getSpawn());
				writeLocation(key + "Flag", t.getFlag());
				tc.setStringValue(key + "FlagData", String.valueOf(t.getFlagData().data));
			}
			writeLocation("LobbySpawn", lobby);
			tc.setStringValue("FlagCaps", String.valueOf(flagcaps));
			tc.saveConfig();
			String missing = getMissingSettings();
			if(!missing.isEmpty())
				sender.sendMessage(new StringBuilder("Map '").append(name).append("' is not set up yet, it misses:").append(missing).toString());
		}
	}
}
