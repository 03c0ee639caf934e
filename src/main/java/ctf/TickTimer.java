package ctf;

import org.bukkit.scheduler.BukkitTask;

/**
 * A repeating task that a battle class registered with registerNewRepeatingTask.
 */
public final class TickTimer
{
	private final CTFBattleClass owner;
	private final BukkitTask task;
	
	TickTimer(CTFBattleClass owner, BukkitTask task)
	{
		this.owner = owner;
		this.task = task;
	}
	
	/**
	 * Stops the task and takes this timer off its class.
	 */
	public final void cancelTask()
	{
		task.cancel();
		owner.removeTimer(this);
	}
}
