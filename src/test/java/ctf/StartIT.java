/*
 * Integration tests for the plugin's startup and shutdown messages, its default and saved
 * ctfconfiguration.cfg, the 'ctf set' subcommands with their usage, parse and permission checks,
 * and the console command and window. The server tests run through ServerRun, while the window
 * test creates the plugin's Console class inside this JVM and finds its frame among the open AWT
 * frames.
 */
package ctf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.Test;

/** Start and stop, settings, 'ctf set', the console window. */
public class StartIT
{
	@Test
	public void startListsMapsAndClassesWritesConfigAndStops() throws Exception
	{
		// On start the plugin writes a default config, holding GlobalSpawn 'null', AutoStart false
		// and a minimum of five players.
		try(ServerRun s = new ServerRun().write("CTF/maps/arena/map.cfg", ""))
		{
			s.start();
			s.expectIn(s.startup, "CTF Battle maps found:\n - arena\nCTF Battle classes found:\n - [0] Tank", " - [1] Archer", "CTF Plugin Started");
			s.expectIn(s.read("CTF/config/ctfconfiguration.cfg"), "GlobalSpawn: 'null'", "AutoStart: 'false'", "MinPlayersToStart: '5'");
			// Without op, p1 gets Invalid Permission for listworlds, and vote with no running poll
			// reports that none is active.
			s.expectIn(s.run("listworlds", "join p1", "as p1 listworlds", "as p1 vote 1"),
					"world{world_uid=", "[p1] Invalid Permission", "[p1] No polls are currently active.");
			s.expectIn(s.stop(), "Terminating game cycle...", "CTF plugin disabled.");
		}
	}
	
	@Test
	public void settingsHoldAfterRestart() throws Exception
	{
		try(ServerRun s = new ServerRun().write("CTF/maps/arena/map.cfg", ServerRun.arena))
		{
			s.start();
			s.expectIn(s.startup, "AutoStart setting is off");
			// Both settings must survive the stop, so after the restart the game cycle initializes
			// and reports too few players.
			s.run("ctf set minplayers 2", "ctf set autostart true");
			s.stop();
			// GlobalSpawn still holds its placeholder "null" here.
			s.start();
			s.expectIn(s.startup, "Game Cycle is being initialized...", "Not enough players");
			// With GlobalSpawn unset, a join lands at the default world spawn 0, 64, 0.
			s.expectIn(s.run("join p1", "players"), "p1 at world 0.0 64.0 0.0");
			s.run("ctf set globalspawn 5 65 5");
			s.stop();
			s.start();
			s.expectIn(s.run("join p1", "players"), "p1 at world 5.0 65.0 5.0");
			// One player is below the minimum of two, so 100 ticks start nothing; the second join
			// does.
			s.expectNotIn(s.run("tick 100"), "CTF Battle is starting shortly...");
			s.expectIn(s.run("join p2", "tick 100"), "CTF Battle is starting shortly...");
		}
	}
	
	@Test
	public void ctfSetCommandsCheckUsagePermissionAndNumbers() throws Exception
	{
		try(ServerRun s = new ServerRun())
		{
			s.start();
			// Each bad form gets its own usage or parse message, and an unknown subcommand gets
			// the general ctf usage.
			s.expectIn(s.run("ctf set minplayers", "ctf set minplayers x", "ctf set autostart maybe", "ctf set globalspawn 1 2", "ctf set globalspawn a b c", "ctf set nothing"),
					"Usage: ctf set minplayers [int{player count to start}]", "Error occured while parsing minplayer count.", "Usage: ctf set autostart [true | false]",
					"Usage: ctf set globalspawn [x y z {yaw pitch}]", "Error occured while parsing coordinates.", "Usage: ctf [set]");
			// For a non-op, minplayers and bare globalspawn each give Invalid Permission then the
			// ctf usage, and the three-number form gives only Invalid Permission; the expected
			// text pins this exact sequence.
			s.expectIn(s.run("join p1", "as p1 ctf set minplayers 3", "as p1 ctf set globalspawn", "as p1 ctf set globalspawn 1 2 3"),
					"[p1] Invalid Permission\n[p1] Usage: ctf [set]\n[p1] Invalid Permission\n[p1] Usage: ctf [set]\n[p1] Invalid Permission");
			// Bare globalspawn takes the sender's position, here 7 64 8 from move, which keeps the
			// yaw and pitch of 0 from the join spawn.
			s.expectIn(s.run("op p1", "move p1 7 64 8", "as p1 ctf set globalspawn", "ctf set minplayers 4", "ctf set autostart true"),
					"[p1] Global Spawn location successfully set to your current location.", "Minimum player count to start set to 4.", "AutoStart property set to true.");
			s.expectIn(s.read("CTF/config/ctfconfiguration.cfg"), "GlobalSpawn: location{x=7.0,y=64.0,z=8.0,yaw=0.0,pitch=0.0}", "AutoStart: 'true'", "MinPlayersToStart: '4'");
		}
	}
	
	@Test
	public void consoleCommandIsTheServerConsoles() throws Exception
	{
		try(ServerRun s = new ServerRun())
		{
			s.start();
			// The player form must give the usage; the console form is checked for no internal
			// error only when a display is available.
			String out = s.run("join p1", "op p1", "as p1 console", "console");
			s.expectIn(out, "[p1] Usage: console");
			if(!GraphicsEnvironment.isHeadless())
				s.expectNotIn(out, "internal error");
		}
	}
	
	@Test
	public void consoleWindowShowsWhatThePluginPrints() throws Exception
	{
		// Skipped on headless machines, since the test opens a real Swing window.
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		Console c = new Console();
		// The assertion below expects this line, printed before Show, to appear in the window as
		// well.
		System.out.println("printed before Show");
		c.Show();
		JTextArea area = null;
		// Polls up to 100 times, 50 ms apart (about 5 seconds), for a visible frame titled 'CTF
		// Console', then takes the text area out of its scroll pane.
		for(int i = 0; i < 100 && area == null; i++, Thread.sleep(50))
			for(Frame f : Frame.getFrames())
				if(f.isShowing() && f.getTitle().equals("CTF Console"))
					area = (JTextArea) ((JScrollPane) ((JFrame) f).getContentPane().getComponent(0)).getViewport().getView();
		assertTrue("window open", area != null);
		System.out.println("printed after Show");
		assertTrue(area.getText(), area.getText().contains("printed before Show\nprinted after Show"));
		assertTrue(!area.isEditable());
	}
}
