/*
 * Loads the plugin's antivpn.yml from the data folder into a Bukkit configuration and offers typed
 * lookups on it. createAntiVPN must run first, because it sets file and conf, and every getter,
 * saveAntiVPN and reloadAntiVPN reads those fields. If the file is absent, createAntiVPN seeds it
 * from the resource bundled in the jar. The two-argument getters look the key up inside a named
 * section instead of by full path. String values pass through the color utility before they are
 * returned.
 */
package bukkit.chronantivpn.hu.createconfig;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ColorUtils;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateAntiVPN {
	
	private Main main;
	private ColorUtils colorUtils;
	private ConsoleUtils consoleUtils;
	
	public File file;
	public FileConfiguration conf;
	
	public CreateAntiVPN(Main main) {
		this.main = main;
		this.colorUtils = main.getColorUtils();
		this.consoleUtils = main.getConsoleUtils();
	}
	
	public boolean getBoolean(String text) {
		return conf.getBoolean(text);
	}
	
	/**
	 * The section must exist: getConfigurationSection returns null for a missing path, so the
	 * chained lookup would fail.
	 */
	public boolean getBoolean(String section, String text) {
		return conf.getConfigurationSection(section).getBoolean(text);
	}
	
	public int getInt(String text) {
		return conf.getInt(text);
	}
	
	public int getInt(String section, String text) {
		return conf.getConfigurationSection(section).getInt(text);
	}
	
	public String getString(String text) {
		return colorUtils.getColor(conf.getString(text));
	}
	
	public String getString(String section, String text) {
		return colorUtils.getColor(conf.getConfigurationSection(section).getString(text));
	}
	
	public List<String> getList(String text) {
		return conf.getStringList(text);
	}
	
	public List<String> getList(String section, String text) {
		return conf.getConfigurationSection(section).getStringList(text);
	}
	
	public List<Integer> getIntList(String text) {
		return conf.getIntegerList(text);
	}
	
	public List<Integer> getIntList(String section, String text) {
		return conf.getConfigurationSection(section).getIntegerList(text);
	}
	
	public void createAntiVPN() {
		file = new File(main.getDataFolder() + "/antivpn.yml");
		if(!file.exists()) {
			main.getDataFolder().mkdirs();
			file.getParentFile().mkdirs();
			try {
				// Creates an empty target first. On failure the server is shut down and the method
				// returns before conf is assigned.
				file.createNewFile();
			} catch(IOException ex) {
				consoleUtils.sendConsole("&cError! &eThe file does not exist!");
				main.getServer().shutdown();
				return;
			}
			InputStream jarUrl = main.getClass().getResourceAsStream("/antivpn.yml");
			try (jarUrl) {
				// REPLACE_EXISTING is required because createNewFile has just made the target;
				// without it the copy would throw and the server would be shut down.
				Files.copy(jarUrl, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch(IOException ex) {
				consoleUtils.sendConsole("&cError! &eThe file cannot be cloned!");
				main.getServer().shutdown();
				return;
			}
		}
		try {
			// Unlike the creation steps, a failure here only logs, so conf keeps its previous
			// value, which is null on the first call.
			conf = YamlConfiguration.loadConfiguration(file);
		} catch(Exception ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be loaded!");
		}
	}
	
	public void saveAntiVPN() {
		try {
			// Writes the whole in-memory conf over the file, so edits made to the file since the
			// last load are lost. A failure is only logged.
			conf.save(file);
		} catch(IOException ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be saved!");
		}
	}
	
	public void reloadAntiVPN() {
		try {
			conf = YamlConfiguration.loadConfiguration(file);
		} catch(Exception ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be reloaded!");
		}
	}
	
	
}
