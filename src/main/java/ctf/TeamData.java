package ctf;

import org.bukkit.Location;

/**
 * A map's settings for one team: its name, the players' spawn, the flag's home and its wool.
 */
final class TeamData
{
	private String name;
	private Location spawn;
	private Location flag;
	private FlagData flagdata = new FlagData((byte)0);
	
	TeamData(String name)
	{
		this.name = name;
	}
	
	final boolean isValid()
	{
		return name != null && spawn != null && flag != null;
	}
	
	final String getName()
	{
		return name;
	}
	
	final void setName(String name)
	{
		this.name = name;
	}
	
	final Location getSpawn()
	{
		return spawn;
	}
	
	final void setSpawn(Location spawn)
	{
		this.spawn = spawn;
	}
	
	final Location getFlag()
	{
		return flag;
	}
	
	final void setFlag(Location flag)
	{
		this.flag = flag;
	}
	
	final FlagData getFlagData()
	{
		return flagdata;
	}
	
	final void setFlagData(byte data)
	{
		flagdata = new FlagData(data);
	}
}
