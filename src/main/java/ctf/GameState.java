package ctf;

/**
 * The steps of a game cycle, in the order GameHandler runs them: OTHER before the first cycle, then
 * ENDGAME, LOBBY and GAME, and back to ENDGAME.
 */
enum GameState
{
	OTHER, ENDGAME, LOBBY, GAME;
}
