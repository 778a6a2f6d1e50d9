/*
 * Does the same job for a BungeeCord plugin: it keeps antivpn.yml and its parsed Configuration in
 * public fields and offers typed getters over them. createAntiVPN has to run before any getter,
 * save or reload, since it assigns both fields. If the file is missing, it creates the file and
 * fills it from the plugin's bundled resource. Every I/O failure is reported to the console and
 * then handed to the shutdown utility, so creation, load, save and reload problems all end the
 * same way. Two-argument getters resolve the key within a named section.
 */
package cord.chronantivpn.hu.createconfig;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.ColorUtils;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CreateAntiVPN {
	
	private Main main;
	private ShutdownUtils shutdownUtils;
	private ColorUtils colorUtils;
	private ConsoleUtils consoleUtils;
	
	public File file;
	public Configuration conf;
	
	public CreateAntiVPN(Main main) {
		this.main = main;
		this.shutdownUtils = main.getShutdownUtils();
		this.colorUtils = main.getColorUtils();
		this.consoleUtils = main.getConsoleUtils();
	}
	
	public boolean getBoolean(String text) {
		return conf.getBoolean(text);
	}
	
	public boolean getBoolean(String section, String text) {
		// getSection is called on the named section, so the section has to be present in the file
		// for the key lookup to succeed.
		return conf.getSection(section).getBoolean(text);
	}
	
	public int getInt(String text) {
		return conf.getInt(text);
	}
	
	public int getInt(String section, String text) {
		return conf.getSection(section).getInt(text);
	}
	
	public String getString(String text) {
		return colorUtils.getColor(conf.getString(text));
	}
	
	public String getString(String section, String text) {
		return colorUtils.getColor(conf.getSection(section).getString(text));
	}
	
	public List<String> getList(String text) {
		return conf.getStringList(text);
	}
	
	public List<String> getList(String section, String text) {
		return conf.getSection(section).getStringList(text);
	}
	
	public List<Integer> getIntList(String text) {
		return conf.getIntList(text);
	}
	
	public List<Integer> getIntList(String section, String text) {
		return conf.getSection(section).getIntList(text);
	}
	
	public void createAntiVPN() {
		file = new File(main.getDataFolder(), "antivpn.yml");
		if(!file.exists()) {
			// The data folder must exist before createNewFile, which throws IOException when the
			// parent directory is missing.
			main.getDataFolder().mkdirs();
			try {
				file.createNewFile();
			} catch(IOException ex) {
				consoleUtils.sendConsole("&cError! &eThe file does not exist!");
				shutdownUtils.shutdown();
				return;
			}
			// The resource is resolved through the plugin's own loader.
			InputStream jarUrl = main.getResourceAsStream("antivpn.yml");
			try (jarUrl) {
				// REPLACE_EXISTING is needed because the empty file created just above already
				// exists at this path.
				Files.copy(jarUrl, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch(IOException ex) {
				consoleUtils.sendConsole("&cError! &eThe file cannot be cloned!");
				shutdownUtils.shutdown();
				return;
			}
		}
		try {
			// Parses the YAML file into a fresh Configuration. A read error ends in shutdown, not
			// in a null conf left in use.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch(IOException ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be loaded!");
			shutdownUtils.shutdown();
		}
	}
	
	public void saveAntiVPN() {
		try {
			// Serialises the current conf back to the file, replacing its contents.
			ConfigurationProvider.getProvider(YamlConfiguration.class).save(conf, file);
		} catch(IOException ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be saved!");
			shutdownUtils.shutdown();
		}
	}
	
	public void reloadAntiVPN() {
		try {
			// Swaps in a newly parsed Configuration. Code that kept a reference to the old conf
			// object still sees the old values.
			conf = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
		} catch(IOException ex) {
			consoleUtils.sendConsole("&cError! &eThe file cannot be reloaded!");
			shutdownUtils.shutdown();
		}
	}
	
	
}
