/*
 * Integration tests that start a server through ServerRun, feed it text commands and match lines
 * in the output. They cover the class menu, the two default classes, classes loaded from
 * CTF/classes/, and the hooks of ApiClass reaching the game.
 */
package ctf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The class menu, Tank and Archer, classes from CTF/classes/, the class API. */
public class ClassesIT
{
	@Test
	public void classMenuSetsAClassOnlyInTheSpawnArea() throws Exception
	{
		try(ServerRun s = ServerRun.game().start())
		{
			// With one player and no round yet, the class command is refused.
			s.expectIn(s.run("join p1", "as p1 class"), "[p1] Cannot execute this command now.");
			// After the second join, 300 ticks take the cycle from the lobby into the round (100
			// ticks to the poll, 200 more to the start, as in GameIT).
			s.run("join p2", "tick 300");
			// The menu shows each class as paper named after the class, with its Description as
			// lore; Tank sits in slot 0 and Archer in slot 1.
			s.expectIn(s.run("as p1 class", "inv p1"), "p1 open inventory: Available Class List",
					"slot 0: PAPER:0 x1 name=Tank lore=[" + defaultclasses.Tank.Description + "]", "slot 1: PAPER:0 x1 name=Archer lore=[" + defaultclasses.Archer.Description + "]");
			s.expectIn(s.run("click p1 1"), "[p1] Class 'Archer' set.");
			// Away from the team spawn area, a menu click is refused.
			s.expectIn(s.run("move p1 10 64 20", "as p1 class", "click p1 0"), "[p1] Class can only be set in team spawn area.");
		}
	}
	
	@Test
	public void tankAndArcherGetTheirItemsAndLongShotsKill() throws Exception
	{
		try(ServerRun s = ServerRun.round())
		{
			s.expectIn(s.run("inv p2"), "helmet=DIAMOND_HELMET:0 x1 name=null lore=null tags={Unbreakable=1} chestplate=DIAMOND_CHESTPLATE",
					"boots=DIAMOND_BOOTS:0 x1 name=null lore=null tags={Unbreakable=1}", "slot 0: IRON_SWORD", "effects=[ABSORPTION amplifier=2");
			s.expectIn(s.run("as p1 class", "click p1 1", "inv p1"), "helmet=CHAINMAIL_HELMET:0 x1 name=null lore=null tags={Unbreakable=1}",
					"boots=CHAINMAIL_BOOTS:0 x1 name=null lore=null tags={Unbreakable=1}", "slot 0: STONE_SWORD:0 x1\nslot 1: BOW:0 x1 enchantments={ARROW_INFINITE=1, ARROW_KNOCKBACK=1}\n"
					+ "slot 3: COOKED_BEEF:0 x1\nslot 5: ARROW:0 x1");
			// A short shot takes 2 health: 20 to 18.
			s.expectIn(s.run("shoot p1 p2 2"), "p2 health 18.0");
			// From farther away the same shot kills.
			s.expectIn(s.run("move p1 10 64 120", "shoot p1 p2 2"), "p2 health 0.0", "p2 died");
		}
	}
	
	@Test
	public void classesFromTheFolderAreListedAndPlayable() throws Exception
	{
		// The class files and two non-class files are written before the server starts, so the
		// class scan sees them at startup.
		try(ServerRun s = ServerRun.game("ApiClass", "NoDescription", "NotABattleClass").write("CTF/classes/notes.txt", "not a class").write("CTF/classes/Broken.class", "not a class"))
		{
			s.start();
			// Broken.class is rejected with ClassFormatError, which is an Error, so the text
			// "Exception" can still be absent.
			s.expectIn(s.startup, "java.lang.ClassFormatError", "Class 'NoDescription' is missing description.", "] NoDescription: NoDescription", "] ApiClass: Uses the class API.", "CTF Plugin Started");
			// A class that doesn't extend CTFBattleClass and a file that isn't a class leave no
			// trace in the output.
			s.expectNotIn(s.startup, "NotABattleClass", "notes", "Exception");
			s.run("join p1", "join p2", "tick 300");
			Matcher m = Pattern.compile("slot (\\d): PAPER:0 x1 name=ApiClass").matcher(s.run("as p1 class", "inv p1"));
			assertTrue(m.find());
			Matcher id = Pattern.compile("\\[(\\d)\\] ApiClass").matcher(s.startup);
			assertTrue(id.find());
			// Menu slot and local ID are one number, because the menu lists classes in the order
			// of their local IDs.
			assertEquals("the menu slot is the class's local ID", id.group(1), m.group(1));
			s.expectIn(s.run("click p1 " + m.group(1), "inv p1"), "[p1] Class 'ApiClass' set.", "slot 0: STONE:0 x1");
			// A left click in the air registers a repeating task, and one tick runs it once.
			s.expectIn(s.run("interact p1 left", "tick 1"), "API tick 1");
		}
	}
	
	@Test
	public void classApiReachesTheGame() throws Exception
	{
		try(ServerRun s = ServerRun.round("ApiClass"))
		{
			// Slot 2 is ApiClass, the one added after Tank and Archer.
			s.run("as p1 class", "click p1 2");
			// One timer is registered, and after 3 ticks the counter reads 3.
			s.expectIn(s.run("interact p1 left", "tick 3"), "API timers 1", "API tick 3");
			// A right click cancels every timer, so the counter stops at 3.
			s.expectNotIn(s.run("interact p1 right", "tick 3"), "API tick 4");
			s.expectIn(s.run("interact p1 left 12 63 0", "block CTF/maps/arena 12 63 0", "tick 30", "interact p1 left 12 63 0", "tick 30", "block CTF/maps/arena 12 63 0"),
					"GLASS:3 at 12 63 0\nTicked 0", "Ticked 30\nGLASS:3 at 12 63 0");
			s.expectIn(s.run("tick 10", "block CTF/maps/arena 12 63 0", "interact p1 left 12 63 0", "interact p1 right 12 63 0", "block CTF/maps/arena 12 63 0"),
					"Ticked 10\nGRASS:0 at 12 63 0", "PlayerInteractEvent passed\nGRASS:0 at 12 63 0");
			String boom = s.run("interactentity p1 p2", "tick 1");
			Matcher id = Pattern.compile("API explosion (-?\\d+)").matcher(boom);
			assertTrue(boom, id.find());
			// The explosion of size 2 reports the same id and touches 9 blocks.
			s.expectIn(boom, "API exploded " + id.group(1) + " blocks 9");
			// The hook throws after its spawns, so the drop is cancelled while the spawned
			// entities stay.
			s.expectIn(s.run("drop p1 0", "entities CTF/maps/arena"), "API arrow shooter p1", "API world CTF/maps/arena team [", "]Red", "drop hook failed",
					"PlayerDropItemEvent cancelled", "Item#", "STONE:0 x1 at", "ZOMBIE#", "PIG#");
			// The items and mobs had a lifetime of 20 ticks, so 40 ticks later they are gone.
			s.expectNotIn(s.run("tick 40", "entities CTF/maps/arena"), "STONE", "ZOMBIE", "PIG", "Arrow");
			s.expectIn(s.run("join p3"), "API bukkit handler saw p3");
			// The respawn makes a new instance, and its onInitialization finds the old one
			// disposed.
			s.expectIn(s.run("kill p1", "respawn p1"), "API previous instance disposed");
		}
	}
}
