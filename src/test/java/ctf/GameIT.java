/*
 * Integration tests of the game cycle on a server driven by ServerRun: the map poll, the start and
 * win of a round, flag pickup, capture, drop and return, players joining, quitting and respawning,
 * what non-operators may do outside a round, and combat through the class hooks. Each test reads
 * command output, so the tick counts in the commands set when each check happens.
 */
package ctf;

import org.junit.Test;

/** The game cycle, flags, players, the rules outside a round, combat; and the map poll's rules. */
public class GameIT
{
	/**
	 * The world of the map arena: MapManager's folder prefix plus the map name.
	 */
	private static final String arena = "CTF/maps/arena";
	
	@Test
	public void cycleRunsFromPollToWinAndToTheNextPreGame() throws Exception
	{
		// A second map with arena's settings; scanMapsFolder sorts the folders, so arena gets id 0
		// and beach id 1.
		try(ServerRun s = ServerRun.game("ApiClass").write("CTF/maps/beach/map.cfg", ServerRun.arena).start())
		{
			s.expectIn(s.run("join p1", "join p2", "tick 100"), "CTF Battle is starting shortly...", "[p1] Vote for the next map with 'vote [id]':\n0: arena\n1: beach",
					"[p2] Vote for the next map");
			// Id 9 is outside the two options, so registerVote refuses it; the console cannot
			// vote.
			s.expectIn(s.run("as p1 vote 0", "as p1 vote 9", "vote 0"), "[p1] You vote was registered.", "[p1] Unable to register vote.", "Command not available for console.");
			// Once the round starts, players stand at their team spawns, and a map in use cannot
			// be edited.
			s.expectIn(s.run("tick 200", "players", "inv p2", "mapedit arena teamlist"), "CTF Battle has started!", "p1 at CTF/maps/arena 10.0 64.0 0.0",
					"p2 at CTF/maps/arena -10.0 64.0 0.0", "slot 0: IRON_SWORD", "Cannot modify map that is used by game handler.");
			// Red's wool (14) and Blue's (11) lie at the flag homes 100 ticks into the round.
			s.expectIn(s.run("tick 100", "entities " + arena), "WOOL:14 x1 at CTF/maps/arena 20.0 64.0 0.0", "WOOL:11 x1 at CTF/maps/arena -20.0 64.0 0.0");
			// p2 of team Blue brings Red's flag home once, and after 100 ticks the respawned flag
			// can be taken again for the second capture.
			s.run("as p1 class", "click p1 2", "move p2 20 64 0", "move p2 -20 64 0", "tick 100", "move p2 20 64 0");
			// Two captures meet the map's flag caps and end the round.
			s.expectIn(s.run("move p2 -20 64 0"), "Team Blue has captured all 2 flags and wins the game!", "Another CTF Battle is starting soon...");
			String pregame = s.run("as p1 vote 1", "as p2 vote 1", "tick 300", "players", "listworlds");
			// Both votes went to beach, so the next lobby is on beach.
			s.expectIn(pregame, "CTF Battle is starting shortly...", "p1 at CTF/maps/beach 0.0 64.0 0.0");
			s.expectNotIn(pregame, "[p1] Vote for the next map", "arena");
			String next = s.run("tick 200", "players");
			s.expectIn(next, "CTF Battle has started!", "p1 at CTF/maps/beach 10.0 64.0 0.0");
			// The class instance that joining the round made is disposed when the round makes its own.
			s.expectIn(next.substring(next.indexOf("API previous instance disposed") + 1), "API previous instance disposed");
		}
	}
	
	@Test
	public void aMapNotReadyAtTheStartSendsTheCycleBackToThePreGame() throws Exception
	{
		try(ServerRun s = ServerRun.game().start())
		{
			s.run("join p1", "join p2", "tick 100", "loadmap arena", "mapedit arena setflagcaps 0");
			// Flag caps of 0 leave the map not set up (getMissingSettings needs at least 1), so
			// the start fails and the cycle returns to the pre-game.
			s.expectIn(s.run("tick 200"), "Selected map is not ready for deployment.\nCTF Battle is starting shortly...");
			s.expectIn(s.run("loadmap arena", "mapedit arena setflagcaps 2", "tick 200", "players"), "CTF Battle has started!", "p1 at CTF/maps/arena 10.0 64.0 0.0");
		}
	}
	
	@Test
	public void flagsArePickedUpCapturedDroppedAndReturned() throws Exception
	{
		try(ServerRun s = ServerRun.round())
		{
			// p1 is on Red, so touching Red's own flag at home is cancelled and nothing is
			// broadcast.
			String own = s.run("move p1 20 64 0");
			s.expectIn(own, "PlayerPickupItemEvent cancelled");
			s.expectNotIn(own, "has taken");
			s.expectIn(s.run("move p2 19 64 0"), "p2 has taken Team Red's flag!", "p2 picked up WOOL:14");
			// The capture despawns Red's flag, which lies at home again 100 ticks later.
			s.expectIn(s.run("move p2 -20 64 0", "inv p2"), "Team Blue has captured Team Red's flag!\nTeam Blue captured 1 out of 2!", "Team Red's flag returns home.");
			s.expectNotIn(s.run("inv p2", "entities " + arena), "WOOL:14");
			s.expectIn(s.run("tick 100", "entities " + arena), "WOOL:14 x1 at CTF/maps/arena 20.0 64.0 0.0");
			s.run("move p1 0 64 0", "move p2 20 64 0", "move p2 15 64 3", "kill p2");
			// The carrier died, so within one update interval the flag lies where p2 was killed.
			s.expectIn(s.run("tick 10", "entities " + arena), "Team Red's flag was dropped!", "WOOL:14 x1 at CTF/maps/arena 15.0 64.0 3.0");
			// With the CTFMap defaults of interval 10 and limit 400, droppedticks reaches 400 on
			// the 40th update and the flag is despawned.
			s.expectIn(s.run("tick 400"), "Team Red's flag returns home.");
			s.expectIn(s.run("tick 100", "entities " + arena), "WOOL:14 x1 at CTF/maps/arena 20.0 64.0 0.0");
			// Quitting while carrying drops the flag just as dying does.
			s.run("respawn p2", "move p2 20 64 0", "move p2 5 64 5", "quit p2");
			s.expectIn(s.run("tick 10", "entities " + arena), "WOOL:14 x1 at CTF/maps/arena 5.0 64.0 5.0");
			// p1 of Red picks up Red's dropped flag: no broadcast, since the team is the same, and
			// the next update returns it home.
			String back = s.run("move p1 5 64 5", "tick 10");
			s.expectIn(back, "Team Red's flag returns home.");
			s.expectNotIn(back, "p1 has taken");
			// The return took the wool out of p1's inventory again.
			s.expectNotIn(s.run("inv p1"), "WOOL");
			s.expectIn(s.run("tick 100", "entities " + arena), "WOOL:14 x1 at CTF/maps/arena 20.0 64.0 0.0");
		}
	}
	
	@Test
	public void playersJoinQuitAndRespawnWithTheirTeam() throws Exception
	{
		try(ServerRun s = ServerRun.game("ApiClass").start())
		{
			// Before any round, a joining player stands at the global spawn.
			s.expectIn(s.run("join p1", "players"), "p1 at world 0.0 65.0 0.0");
			// Killed in the lobby, with no game map yet: back to the global spawn.
			String lobby = s.run("move p1 5 64 5", "kill p1", "players", "respawn p1");
			s.expectIn(lobby, "p1 at world 0.0 65.0 0.0");
			s.expectNotIn(lobby, "Exception");
			s.run("join p2", "tick 400");
			// A player who joins during a round is put into the arena and can take a class at
			// once.
			s.expectIn(s.run("join p3", "players", "as p3 class", "click p3 2", "interact p3 left", "tick 1"), "p3 at CTF/maps/arena ", "[p3] Class 'ApiClass' set.", "API tick 1");
			// Quitting stops that player's class timers.
			s.expectNotIn(s.run("quit p3", "tick 3"), "API tick");
			s.run("kill p1");
			// Respawning puts p1 back at the Red spawn with the default class's sword.
			s.expectIn(s.run("respawn p1", "inv p1"), "p1 respawned at CTF/maps/arena 10.0 64.0 0.0", "slot 0: IRON_SWORD");
		}
	}
	
	@Test
	public void outsideARoundOnlyOperatorsActOnItems() throws Exception
	{
		try(ServerRun s = ServerRun.round())
		{
			// p1 is made an operator; then p2's two captures end the round.
			s.run("op p1", "move p2 20 64 0", "move p2 -20 64 0", "tick 100", "move p2 20 64 0");
			// After the win, every item action by the non-operator p2 is cancelled.
			s.expectIn(s.run("move p2 -20 64 0", "hit p2 p1", "interact p2 right", "interactentity p2 p1", "click p2 0", "drop p2 0", "players"), "wins the game!",
					"EntityDamageByEntity\nEntityDamageByEntityEvent cancelled", "PlayerInteract\nPlayerInteractEvent cancelled",
					"PlayerInteractEntity\nPlayerInteractEntityEvent cancelled", "InventoryClick\nInventoryClickEvent cancelled",
					"PlayerDropItem\nPlayerDropItemEvent cancelled", "p1 at CTF/maps/arena 10.0 64.0 0.0 0.0 0.0 health=20.0");
			// The operator p1 may still interact, click and drop, and p1 picks up the sword that
			// p2 could not.
			s.expectIn(s.run("interact p1 right", "click p1 0", "drop p1 0", "move p2 10 64 0", "move p1 10 64 0.5"), "PlayerInteract\nPlayerInteractEvent passed",
					"InventoryClick\nInventoryClickEvent passed", "PlayerDropItem\nPlayerDropItemEvent passed",
					"p2 moved to CTF/maps/arena 10.0 64.0 0.0 0.0 0.0\nPlayerPickupItem\nPlayerPickupItemEvent cancelled", "p1 picked up IRON_SWORD");
		}
	}
	
	@Test
	public void combatGoesThroughTheClassesAndExplosionsDealNoDamage() throws Exception
	{
		try(ServerRun s = ServerRun.round("ApiClass"))
		{
			s.run("as p1 class", "click p1 2", "as p2 class", "click p2 2");
			// ApiClass doubles 2 to 4: 20 to 16 health.
			s.expectIn(s.run("hit p1 p2 2"), "API hit p2 DIRECT", "API got hit 4.0 last damager p1", "p2 health 16.0");
			// A hit of 3 is cancelled by the hook, so health stays at 16.
			s.expectIn(s.run("hit p1 p2 3"), "EntityDamageByEntityEvent cancelled\np2 health 16.0");
			// The explosion's damage is cancelled for both players.
			s.expectIn(s.run("move p2 9 64 0", "interactentity p2 p1", "tick 1"), "API exploded", "EntityDamageByEntityEvent cancelled\np1 health 20.0",
					"EntityDamageByEntityEvent cancelled\np2 health 16.0");
			// 10 is doubled to 20, more than p2's 16 health, so p2 dies.
			s.expectIn(s.run("hit p1 p2 10"), "API kill p2", "API defeat by p1", "p2 died");
		}
	}
	
	@Test
	public void mapPollCountsOneVoteAPlayerAndGivesATieToTheLowerId() throws Exception
	{
		try(ServerRun s = ServerRun.game().write("CTF/maps/beach/map.cfg", ServerRun.arena).start())
		{
			// p1's second vote replaces the first: arena has 1 vote (p2), beach has 2 (p3, p1), so
			// beach wins.
			s.run("join p1", "join p2", "join p3", "tick 100", "as p1 vote 0", "as p2 vote 0", "as p3 vote 1", "as p1 vote 1");
			s.expectIn(s.run("tick 200", "players"), "p1 at CTF/maps/beach");
		}
		try(ServerRun s = ServerRun.game().write("CTF/maps/beach/map.cfg", ServerRun.arena).start())
		{
			// One vote each is a tie, which goes to the lower id, arena.
			s.run("join p1", "join p2", "tick 100", "as p1 vote 1", "as p2 vote 0");
			s.expectIn(s.run("tick 200", "players"), "p1 at CTF/maps/arena");
		}
	}
}
