package ctf;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A small configuration manager class
 *
 */
class TinyConfig {
	private final File file;
	private final YamlConfiguration config;
	/**
	 * Null until setExceptionAction is called, and exceptions are silently dropped while it is
	 * null, except in the constructor, which prints them.
	 */
	private ExceptionAction ea = null;
	public TinyConfig(String localfoldername, String filename) {
		// The folder is resolved against the working directory, with '/' separators.
		final String dirpath = new StringBuilder(System.getProperty("user.dir")).append("/").append(localfoldername).append("/").toString();
		file = new File(dirpath, filename);
		
		if(!file.exists())
			try {
			if (new File(dirpath).mkdirs())
				file.createNewFile();
		} catch (IOException e) {
			// The handler cannot be set before the constructor returns, so failures here are
			// printed.
			if(ea != null)
				ea.ExceptionOccured(e);
			else
				e.printStackTrace(System.out);
		}
		config = YamlConfiguration.loadConfiguration(file);
	}
	public void createConfigFile() {
		try {
			file.createNewFile();
		}catch(Exception e) {
			if(ea != null)
				ea.ExceptionOccured(e);
		}
	}
	public boolean contains(String path) {
		try {
			return config.contains(path);
		}catch(Exception e) {
			if(ea != null)
				ea.ExceptionOccured(e);
		}
		// If the lookup throws, the path is reported as present.
		return true;
	}
	public String getStringValue(String path) {
		try {
			if(!config.contains(path))
				return null;
			return config.getString(path);
		}catch(Exception e) {
			if(ea != null)
				ea.ExceptionOccured(e);
		}
		// Null is returned both for a missing path and for a failed lookup.
		return null;
	}
	public void addDefaultStringValue(String path, String value) {
		try {
			if(!config.contains(path))
				setStringValue(path, value);
		}catch(Exception e) {
			if(ea != null)
				ea.ExceptionOccured(e);
		}
	}
	public void setStringValue(String path, String value) {
		try {
			// Registering the value as a default as well keeps it readable if the explicit value
			// is later removed.
			config.addDefault(path, value);
			config.set(path, value);
		}catch(Exception e) {
			if (ea != null)
				ea.ExceptionOccured(e);
		}
	}
	public void setExceptionAction(ExceptionAction exceptionaction) {
		ea = exceptionaction;
	}
	public void saveConfig() {
		try {
			config.save(file);
		} catch (IOException e) {
			if (ea != null)
				ea.ExceptionOccured(e);
		}
	}
	/**
	 * Used as a delegate to handle occuring exceptions
	 *
	 */
	interface ExceptionAction{
		public void ExceptionOccured(Exception e);
	}
}
