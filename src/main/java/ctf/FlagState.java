package ctf;

/**
 * Where a flag is: at its team's flag home, carried by a player, lying where its carrier fell or
 * left, or away until it respawns at home.
 */
enum FlagState
{
	HOME, CARRIED, DROPPED, AWAY;
}
