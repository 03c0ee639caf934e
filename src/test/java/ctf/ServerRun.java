/*
 * Test helper that prepares a temporary server folder with the plugin jar, starts the server jar
 * as a child process with manual ticking, and talks to it through its standard input and output. A
 * daemon thread copies each output line into a queue; run writes command lines followed by a 'tick
 * 0' marker and collects queued lines until 'Ticked 0' appears, so each call returns the output of
 * its own batch. expect fails the test when no matching line comes within 60 seconds, and close
 * kills the process and deletes the folder.
 */
package ctf;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stand-in server in a fresh server folder with the plugin jar, driven by console lines; ticks only on "tick N". */
final class ServerRun implements AutoCloseable
{
	/**
	 * A complete map config with flag captures, lobby spawn and two teams, each with spawn, flag
	 * and flag data, which the plugin lists as set up.
	 */
	static final String arena = "FlagCaps: '2'\nLobbySpawn: location{x=0.0,y=64.0,z=0.0,yaw=90.0,pitch=0.0}\nTeamCount: '2'\n"
			+ "Team0:\n  Name: Red\n  Spawn: location{x=10.0,y=64.0,z=0.0,yaw=0.0,pitch=0.0}\n  Flag: location{x=20.0,y=64.0,z=0.0,yaw=0.0,pitch=0.0}\n  FlagData: '14'\n"
			+ "Team1:\n  Name: Blue\n  Spawn: location{x=-10.0,y=64.0,z=0.0,yaw=0.0,pitch=0.0}\n  Flag: location{x=-20.0,y=64.0,z=0.0,yaw=0.0,pitch=0.0}\n  FlagData: '11'\n";
	/**
	 * Turns AutoStart on with a minimum of two players; game writes it as the plugin config.
	 */
	static final String autostart = "GlobalSpawn: location{x=0.0,y=65.0,z=0.0,yaw=0.0,pitch=0.0}\nAutoStart: 'true'\nMinPlayersToStart: '2'\n";
	final Path dir;
	private Process process;
	private Writer in;
	/**
	 * Filled by the reader thread and drained by expect; it is unbounded, so the reader never
	 * waits on the test.
	 */
	private final BlockingQueue<String> out = new LinkedBlockingQueue<String>();
	
	ServerRun() throws IOException
	{
		dir = Files.createTempDirectory("ctf");
		Files.createDirectories(dir.resolve("plugins"));
		// The jar path comes from the plugin.jar system property; the server loads every jar in
		// plugins/.
		Files.copy(Paths.get(System.getProperty("plugin.jar")), dir.resolve("plugins/CTF.jar"));
	}
	
	/** A folder with the arena map, AutoStart for two players, and these test classes with their inner classes in CTF/classes. */
	static ServerRun game(String... classes) throws IOException
	{
		ServerRun s = new ServerRun().write("CTF/maps/arena/map.cfg", arena).write("CTF/config/ctfconfiguration.cfg", autostart);
		for(String c : classes)
			try(java.nio.file.DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(System.getProperty("test.classes")), c + "{,$*}.class"))
			{
				for(Path f : files)
					Files.copy(f, s.file("CTF/classes/" + f.getFileName()));
			}
		return s;
	}
	
	/** A round started with p1 on Red and p2 on Blue, both flags at home. */
	static ServerRun round(String... classes) throws IOException
	{
		ServerRun s = game(classes).start();
		// Two joins meet the AutoStart minimum of two; the following batch of 100 ticks must
		// complete before the round is handed to the test.
		s.run("join p1", "join p2", "tick 300");
		s.expectIn(s.run("tick 100"), "Ticked 100");
		return s;
	}
	
	Path file(String path) throws IOException
	{
		Path p = dir.resolve(path);
		// Creates missing parent folders, so write can target nested paths such as
		// CTF/maps/arena/map.cfg.
		Files.createDirectories(p.getParent());
		return p;
	}
	
	ServerRun write(String path, String text) throws IOException
	{
		Files.write(file(path), text.getBytes("UTF-8"));
		return this;
	}
	
	String read(String path) throws IOException
	{
		return new String(Files.readAllBytes(dir.resolve(path)), "UTF-8");
	}
	
	ServerRun start() throws IOException
	{
		// Drops lines left from a previous process, since start is called again after stop in
		// restart tests.
		out.clear();
		// With -Dmanualticks=true the server does not tick by itself, so game time advances only
		// on 'tick N' lines; stderr is merged into the same stream.
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Dmanualticks=true",
				"-jar", System.getProperty("server.jar")).directory(dir.toFile()).redirectErrorStream(true).start();
		in = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		final BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		Thread t = new Thread(() -> {
			try
			{
				for(String l; (l = r.readLine()) != null;)
					out.add(l);
			}
			catch(IOException e)
			{
				out.add(e.toString());
			}
		});
		t.setDaemon(true);
		t.start();
		// Blocks until the ready line; the startup output is kept for tests that check plugin load
		// messages.
		startup = expect("Done; type a command");
		return this;
	}
	
	String startup;
	
	/** Sends the lines and returns the output up to the end of the last one. */
	String run(String... lines) throws IOException
	{
		for(String l : lines)
			in.write(l + "\n");
		// The server handles lines in order, so this tick of zero prints 'Ticked 0' only after all
		// earlier lines, marking the end of the batch.
		in.write("tick 0\n");
		in.flush();
		return expect("Ticked 0");
	}
	
	/** The output up to the first line that holds the text. */
	String expect(String text)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			// Each poll waits up to 60 seconds for the next line; a timeout ends the loop and
			// fails the test with the output collected so far.
			for(String l; (l = out.poll(60, TimeUnit.SECONDS)) != null;)
			{
				sb.append(l).append('\n');
				if(l.contains(text))
					return sb.toString();
			}
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		fail("No '" + text + "' in:\n" + sb);
		return null;
	}
	
	void expectIn(String output, String... texts)
	{
		// Each text is a substring check against the whole output, so neither order nor position
		// is checked.
		for(String t : texts)
			if(!output.contains(t))
				fail("No '" + t + "' in:\n" + output);
	}
	
	void expectNotIn(String output, String... texts)
	{
		for(String t : texts)
			if(output.contains(t))
				fail("'" + t + "' in:\n" + output);
	}
	
	String stop() throws Exception
	{
		in.write("stop\n");
		in.flush();
		// The server disables its plugins before printing 'Server stopped', so the result holds
		// their shutdown messages; waitFor lets the process exit before a restart reuses the
		// folder.
		String s = expect("Server stopped");
		process.waitFor();
		return s;
	}
	
	public void close() throws IOException
	{
		// Kills the server when a test ended without stop; after stop the process has already
		// exited.
		if(process != null)
			process.destroyForcibly();
		try(java.util.stream.Stream<Path> files = Files.walk(dir))
		{
			// Paths are deleted in reverse sorted order, so files go before the folders that hold
			// them.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
