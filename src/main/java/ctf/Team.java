package ctf;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A team in a capture the flag game, holding its players, flag and home locations
 */
public final class Team {
	// the static index that increments for every team instance
	private static int staticindex = 0;

	// Each team does have a name
	private String teamname;

	// create the index of this team
	private int index = Team.getNextIndex();

	// the home location for the players when they (re)spawn
	private Location spawnhomeloc;

	// the home location for the flag when it does (re)spawn
	private Location flaghomeloc;

	// the flag object
	private Flag teamflag;

	// the player collection that's in the team
	private final ArrayList<Player> players = new ArrayList<>();

	// the amount of flags that this team has captured
	private int currentFlagCaps = 0;
	
	/**
	 * Creates an isntance of a team, sets it's data to data for easy access
	 * <p>
	 * This constructor calls {@link ctf.Flag Flag's} {@link ctf.Flag#setData(Team, FlagData)} method
	 * </p>
	 * @param data Team Data object used to store and access team data
	 * @param teamflag The flag object to be assigned to this team
	 */
	Team(TeamData data, Flag teamflag) {
		// Only valid data is copied; otherwise construction fails with InvalidTeamDataException.
		if(data.isValid()) {
			this.teamname = data.getName();
			this.spawnhomeloc = data.getSpawn();
			this.flaghomeloc = data.getFlag();
			this.teamflag = teamflag;
			// Called last so the flag receives a team whose name and locations are already set.
			teamflag.setData(this, data.getFlagData());
		}else throw new InvalidTeamDataException();
	}
	
	/**
	 * @param player The player to remove from this team
	 */
	final void removePlayer(Player player) {
		players.remove(player);
	}
	
	final int getAmountOfPlayers() {
		return players.size();
	}

	final boolean isValid() {
		// Only the two home locations are checked; name, flag and players may still be null or
		// empty.
		return spawnhomeloc != null && flaghomeloc != null;
	}

	/**
	 * @return The name that was assign to this team
	 */
	final String getName() { // get the name
		return teamname;
	}

	@Override
	public final String toString() {
		// For example, the first team created, named "Red", prints as "[0]Red".
		return new StringBuilder("[").append(index).append("]").append(teamname).toString();
	}

	final int getCurrentFlagCaps() {
		return currentFlagCaps;
	}
	
	/**
	 * The count is raised before the messages, so they show the new total, such as "captured 2 out
	 * of 3!". maxcaps only appears in the message and does not stop the count.
	 */
	final void incrimentFlagCaps(boolean broadcast, Team victimteam, int maxcaps) {
		currentFlagCaps++;
		if(broadcast) {
			Bukkit.broadcastMessage(new StringBuilder("Team ").append(teamname).append(" has captured Team ").
					append(victimteam.teamname).append("'s flag!").toString());
			Bukkit.broadcastMessage(new StringBuilder("Team ").append(teamname).append(" captured ").
					append(currentFlagCaps).append(" out of ").append(maxcaps).append("!").toString());
		}
	}
	
	final void setFlagCaps(int newFlagCaps) {
		currentFlagCaps = newFlagCaps;
	}

	final Flag getFlag() {
		return teamflag;
	}

	/**
	 * @return The location of the homespawn for the team
	 */
	final Location getSpawnHomeLocation() {
		return spawnhomeloc;
	}

	/**
	 * @return The location of the flag's home.
	 */
	final Location getFlagHomeLocation() {
		// A copy is returned so callers cannot move the flag's home; the spawn getter hands out
		// the stored instance.
		return flaghomeloc.clone();
	}

	final void addPlayer(Player player) {
		players.add(player);
	}

	final boolean hasPlayer(Player bukkitplayer) {
		return players.contains(bukkitplayer);
	}

	/**
	 * Disposes the team by nulling the values, disposing its flag and clearing the internal data
	 */
	final void dispose() {
		// The flag is disposed before its reference is dropped; players are cleared last.
		teamname = null;
		index = 0;
		spawnhomeloc = null;
		flaghomeloc = null;
		currentFlagCaps = 0;
		teamflag.dispose();
		teamflag = null;
		players.clear();
	}

	/**
	 * @return The current index, incrementing it for the next team
	 */
	static final int getNextIndex() {
		// Post-increment: the first team gets index 0, the next 1, and so on for the whole run.
		return Team.staticindex++;
	}

	final class InvalidTeamDataException extends RuntimeException{
		
		private static final long serialVersionUID = -7269493505865788805L;

		InvalidTeamDataException(){
			super("TeamData object is invalid.");
		}
	}
}
