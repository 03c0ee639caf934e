package ctf;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A poll over named options, each with the id that 'vote' takes. A player has one vote; a new vote
 * replaces the earlier one.
 */
final class Poll
{
	static final class Vote
	{
		final String name;
		
		private Vote(String name)
		{
			this.name = name;
		}
	}
	
	private Vote[] options = new Vote[0];
	private final HashMap<Player, Integer> votes = new HashMap<Player, Integer>();
	private boolean active = false;
	
	final void beginPoll(String subject, String[] names)
	{
		resetPoll();
		options = new Vote[names.length];
		StringBuilder sb = new StringBuilder("Vote for the next ").append(subject).append(" with 'vote [id]':");
		for(int i=0;i<names.length;i++)
		{
			options[i] = new Vote(names[i]);
			sb.append("\n").append(i).append(": ").append(names[i]);
		}
		active = true;
		Bukkit.broadcastMessage(sb.toString());
	}
	
	final boolean registerVote(int id, Player player)
	{
		if(!active || id < 0 || id >= options.length)
			return false;
		votes.put(player, id);
		return true;
	}
	
	final boolean isActive()
	{
		return active;
	}
	
	final void endPoll()
	{
		active = false;
	}
	
	/**
	 * The option with the most votes; a tie goes to the lower id. Null only without options.
	 */
	final Vote getWinnerVote()
	{
		if(options.length == 0)
			return null;
		int[] counts = new int[options.length];
		for(int id : votes.values())
			counts[id]++;
		int winner = 0;
		for(int i=1;i<counts.length;i++)
		{
			if(counts[i] > counts[winner])
				winner = i;
		}
		return options[winner];
	}
	
	final void resetPoll()
	{
		active = false;
		options = new Vote[0];
		votes.clear();
	}
}
