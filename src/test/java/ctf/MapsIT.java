/*
 * Integration tests that start the server in a temporary folder and drive it through console lines
 * to check map listing, loading and unloading, world teleports, and map setup with mapedit. Each
 * test writes its files with ServerRun.write before start, then sends batches of lines with run
 * and checks that each expected text appears somewhere in the batch's output.
 */
package ctf;

import org.junit.Test;

/** Maps, worlds and mapedit. */
public class MapsIT
{
	@Test
	public void listLoadAndUnloadMaps() throws Exception
	{
		// An empty map.cfg leaves arena not set up, while beach gets the complete arena settings,
		// so the listing tells the two apart by their setup flag.
		try(ServerRun s = new ServerRun().write("CTF/maps/arena/map.cfg", "").write("CTF/maps/beach/map.cfg", ServerRun.arena))
		{
			s.start();
			s.expectIn(s.run("listmaps"), "arena {map_id=0, loaded=false, setup=false}\nbeach {map_id=1, loaded=false, setup=true}");
			s.expectIn(s.run("loadmap arena", "listmaps", "loadmap nope", "unloadmap"), "Map 'arena loaded.", "arena {map_id=0, loaded=true, setup=false}",
					"No map with name 'nope' was found.", "Usage: unloadmap [map name]");
			// A player standing in the map's world blocks a plain unload; the fifth move argument
			// places p1 in that world.
			s.expectIn(s.run("join p1", "move p1 1 64 1 CTF/maps/arena", "unloadmap arena", "players"), "Unable to unload specified map.", "p1 at CTF/maps/arena");
			// Forcing the unload sends p1 back to the default world's spawn, and since the map is
			// then no longer loaded, a second unload fails again.
			s.expectIn(s.run("unloadmap arena true", "players", "unloadmap arena"), "Map sucessfully unloaded with force.", "p1 at world 0.0 64.0 0.0",
					"Unable to unload specified map.");
		}
	}
	
	@Test
	public void listWorldsAndTeleport() throws Exception
	{
		try(ServerRun s = new ServerRun().write("CTF/maps/arena/map.cfg", ServerRun.arena))
		{
			s.start();
			s.expectIn(s.run("loadmap arena", "listworlds", "tpworld arena"), "\narena{world_uid=", "Command not available for console.");
			// Without coordinates p1 lands on the map's lobby spawn; the yaw of 90 shows it comes
			// from the LobbySpawn in the arena config, not from the world spawn.
			s.expectIn(s.run("join p1", "op p1", "as p1 tpworld arena", "players"), "p1 at CTF/maps/arena 0.0 64.0 0.0 90.0 0.0");
			s.expectIn(s.run("as p1 tpworld arena 5 70 5", "players"), "p1 at CTF/maps/arena 5.0 70.0 5.0 90.0 0.0");
			s.expectIn(s.run("as p1 tpworld world", "players", "as p1 tpworld nope"), "p1 at world 0.0 64.0 0.0",
					"[p1] Specified world 'nope' does not exist or is not loaded.");
		}
	}
	
	@Test
	public void mapeditSetsUpAMapThatSurvivesARestart() throws Exception
	{
		// Only a stray file is written, so the arena folder exists without a map.cfg and the map
		// starts unloaded.
		try(ServerRun s = new ServerRun().write("CTF/maps/arena/x", ""))
		{
			s.start();
			s.expectIn(s.run("mapedit arena teamlist", "mapedit nope teamlist"), "Map must be loaded prior editing its settings.", "Specified map 'nope' was not found.");
			// The count x fails to parse, and a count of 2 creates the default names Team1 and
			// Team2.
			s.expectIn(s.run("loadmap arena", "mapedit arena teams setcount x", "mapedit arena teams setcount 2", "mapedit arena teamlist"),
					"Error occured while parsing team count.", "Team List in world 'arena':\nTeam1\nTeam2\nEnd of Team List");
			// Flag data 300 is rejected and 14 accepted; the save lists every missing setting,
			// including Team2's spawn, since only its flag was set.
			s.expectIn(s.run("mapedit arena teams get Team1 setname Red", "mapedit arena teams get Red setspawn 10 64 0", "mapedit arena teams get Red setflag 20 64 0",
					"mapedit arena teams get Red setflagdata 300", "mapedit arena teams get Red setflagdata 14", "mapedit arena teams get Nope setflag 1 2 3",
					"mapedit arena teams get Team2 setflag -20 64 0", "mapedit arena savechanges"),
					"Error occured while parsing data.", "Changed flag data of team 'Red' to '14'", "Team with name 'Nope' was not found in map 'arena'.",
					"Map 'arena' is not set up yet, it misses: lobby spawn; flag captures to win; spawn of team 'Team2';");
			// setspawn takes the sender's location, so it fails while p1 is in the default world
			// and works after tpworld into arena.
			s.expectIn(s.run("join p1", "op p1", "as p1 mapedit arena teams get Team2 setspawn", "as p1 tpworld arena 0 64 0",
					"as p1 mapedit arena teams get Team2 setspawn", "as p1 mapedit arena setlobbyspawn", "mapedit arena setflagcaps 2", "mapedit arena savechanges", "listmaps"),
					"[p1] You are located in different world.", "[p1] Set spawn location of team 'Team2' in map 'arena' to current location.",
					"Configuration save completed for map 'arena'.", "arena {map_id=0, loaded=true, setup=true}");
			// After the restart the saved config is read back: the map is set up but not loaded,
			// and the rename to Red is kept.
			s.stop();
			s.start();
			s.expectIn(s.run("listmaps", "loadmap arena", "mapedit arena teamlist"), "arena {map_id=0, loaded=false, setup=true}", "Red\nTeam2");
		}
	}
}
