/*
 * Loads, creates, saves and reloads YAML files under the plugin's data folder, and reads typed
 * values out of them. Each getter looks up its key and turns a missing or bad value into an error
 * plus a fallback of null, 0 or false. The string getters also pass found text through ColorUtils
 * so color codes are translated. Every error path logs to the console through ConsoleUtils and
 * then shuts the server down, so a broken config stops the server rather than running on
 * fallbacks. createConfig copies a bundled default only when it has just created the file, so a
 * file already on disk is never overwritten.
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

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateConfig {

    private final Main main;
    private final ColorUtils colorUtils;
    private final ConsoleUtils consoleUtils;

    public CreateConfig(Main main) {
        this.main = main;
        this.colorUtils = main.getColorUtils();
        this.consoleUtils = main.getConsoleUtils();
    }

    /**
     * filePath is relative to the data folder. A missing file returns null after the error is
     * logged and shutdown is requested.
     */
    public FileConfiguration getConfig(String filePath) {
        File file = new File(main.getDataFolder(), filePath);

        if (!file.exists()) {
            sendError("&cError! &eFile does not exist: &6" + file.getPath());
            return null;
        }

        FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
        if (conf == null) {
            sendError("&cError! &eFailed to load the file: &6" + file.getPath());
            return null;
        }
        return conf;
    }

    /**
     * Returns null when sectionName is absent or names a plain value rather than a section.
     */
    public ConfigurationSection getSection(FileConfiguration conf, String sectionName) {
        ConfigurationSection valueSection = conf.getConfigurationSection(sectionName);

        if (valueSection == null) {
            sendError("&cError! &eSection &6'" + sectionName + "' &enot found in the file!");
            return null;
        }
        return valueSection;
    }


    /**
     * A missing key gives null. Found text goes through colorUtils.getColor before it is returned.
     */
    public String getString(ConfigurationSection section, String text) {
        String valueText = section.getString(text);

        if (valueText == null) {
            sendError("&cError! &eText &6'" + text + "' &enot found in the section!");
            return null;
        }
        return colorUtils.getColor(valueText);
    }

    /**
     * The two keys are joined with a dot, so ("Messages", "Prefix") reads the path
     * Messages.Prefix.
     */
    public String getString(ConfigurationSection section, String initialText, String secondText) {
        String valueText = section.getString(initialText + "." + secondText);

        if (valueText == null) {
            sendError("&cError! &eThe initial text &6'" + initialText + "'&e, or second text &6'" + secondText + "' &enot found in the section!");
            return null;
        }
        return colorUtils.getColor(valueText);
    }

    public String getString(FileConfiguration conf, String text) {
        String valueText = conf.getString(text);

        if (valueText == null) {
            sendError("&cError! &eText &6'" + text + "' &enot found in the file!");
            return null;
        }
        return colorUtils.getColor(valueText);
    }

    public List<String> getList(ConfigurationSection section, String text) {
        List<String> valueListText = section.getStringList(text);

        if (valueListText == null) {
            sendError("&cError! &eList &6'" + text + "' &enot found in the section!");
            return null;
        }
        return valueListText;
    }

    public List<String> getList(FileConfiguration conf, String text) {
        List<String> valueListText = conf.getStringList(text);

        if (valueListText == null) {
            sendError("&cError! &eList &6'" + text + "' &enot found in the file!");
            return null;
        }
        return valueListText;
    }

    public List<Integer> getIntList(ConfigurationSection section, String text) {
        List<Integer> valueListInt = section.getIntegerList(text);

        if (valueListInt == null) {
            sendError("&cError! &eList &6'" + text + "' &enot found in the section!");
            return null;
        }
        return valueListInt;
    }

    public List<Integer> getIntList(FileConfiguration conf, String text) {
        List<Integer> valueListInt = conf.getIntegerList(text);

        if (valueListInt == null) {
            sendError("&cError! &eList &6'" + text + "' &enot found in the file!");
            return null;
        }
        return valueListInt;
    }

    /**
     * The value is read as text and then parsed, so both 5 and "5" in the YAML give 5. A missing
     * key gives 0 after the error path has run.
     */
    public int getInt(ConfigurationSection section, String text) {
        String valueInt = section.getString(text);

        if (valueInt == null) {
            sendError("&cError! &eInt &6'" + text + "' &enot found in the section!");
            return 0;
        }
        return checkIntValid(valueInt, text);
    }

    public int getInt(FileConfiguration conf, String text) {
        String valueInt = conf.getString(text);

        if (valueInt == null) {
            sendError("&cError! &eInt &6'" + text + "' &enot found in the file!");
            return 0;
        }
        return checkIntValid(valueInt, text);
    }

    /**
     * Integer.valueOf parses base 10. "12" gives 12, while "12.5" or "abc" raise
     * NumberFormatException and return 0 through the error path.
     */
    private int checkIntValid(String valueInt, String text) {
        try {
            return Integer.valueOf(valueInt);
        } catch (NullPointerException ex) {
            sendError("&cError! &eFailed to retrieve int value for &6'" + text + "' &edue to it cannot be null!", ex);
            return 0;
        } catch (NumberFormatException ex) {
            sendError("&cError! &eFailed to retrieve int value for &6'" + text + "' &edue to non-numeric value!", ex);
            return 0;
        } catch (ArithmeticException ex) {
            sendError("&cError! &eFailed to retrieve int value for &6'" + text + "' &edue to an arithmetic error!", ex);
            return 0;
        }
    }

    /**
     * As with getInt, the value is read as text and then converted; a missing key gives false
     * after the error path has run.
     */
    public boolean getBoolean(ConfigurationSection section, String text) {
        String valueBoolean = section.getString(text);

        if (valueBoolean == null) {
            sendError("&cError! &eBoolean &6'" + text + "' &enot found in the section!");
            return false;
        }

        return checkBooleanValid(valueBoolean, text);
    }

    public boolean getBoolean(FileConfiguration conf, String text) {
        String valueBoolean = conf.getString(text);

        if (valueBoolean == null) {
            sendError("&cError! &eBoolean &6'" + text + "' &enot found in the file!");
            return false;
        }

        return checkBooleanValid(valueBoolean, text);
    }

    /**
     * Boolean.valueOf returns true only for "true" in any letter case. Any other text, such as
     * "yes" or "1", gives false.
     */
    private boolean checkBooleanValid(String valueBoolean, String text) {
        try {
            return Boolean.valueOf(valueBoolean);
        } catch (NullPointerException ex) {
            sendError("&cError! &eFailed to retrieve boolean value for &6'" + text + "' &edue to it cannot be null!", ex);
            return false;
        } catch (IllegalArgumentException ex) {
            sendError("&cError! &eFailed to retrieve boolean value for &6'" + text + "' &edue to non-boolean value!", ex);
            return false;
        }
    }

    /**
     * Parent directories are created first. createNewFile returns true only when the file did not
     * exist, and only then is the bundled default copied in, so an edited file is kept.
     */
    public void createConfig(String filePath) {
        File file = new File(main.getDataFolder(), filePath);

        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                sendError("&cError! &eFailed to create the directory: &6" + file.getParentFile().getPath());
                return;
            }
        }

        try {
            if (file.createNewFile()) {
                // The default is looked up by filePath through Main's class, so the jar must hold
                // it under a path that resolves the same way.
                try (InputStream input = main.getClass().getResourceAsStream(filePath)) {
                    if (input != null) {
                        // REPLACE_EXISTING is required because createNewFile has just made the
                        // empty target, and Files.copy would otherwise refuse to write over it.
                        Files.copy(input, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else {
                        // When no bundled resource exists, the new empty file stays on disk and
                        // shutdown is requested.
                        sendError("&cError! &eDefault file not found: &6" + file.getPath());
                    }
                } catch (IOException ex) {
                    sendError("&cError! &eFailed to clone the default file: &6" + file.getPath(), ex);
                }
            }
        } catch (IOException ex) {
            sendError("&cError! &eFailed to create the file: &6" + file.getPath(), ex);
        }
    }

    /**
     * An IOException while writing goes to the error path, which requests shutdown.
     */
    public void saveConfig(String filePath, FileConfiguration conf) {
        File file = new File(main.getDataFolder(), filePath);
        try {
            conf.save(file);
        } catch (IOException ex) {
            sendError("&cError! &eUnable to save the file: &6" + file.getPath(), ex);
        }
    }

    /**
     * Returns the reloaded configuration; if the file cannot be loaded, conf as it was given.
     */
    public FileConfiguration reloadConfig(String filePath, FileConfiguration conf) {
        // A new configuration object is built here. Callers must use the returned value, because
        // assigning to the parameter does not change the caller's reference.
        File file = new File(main.getDataFolder(), filePath);
        try {
            conf = YamlConfiguration.loadConfiguration(file);
        } catch (Exception ex) {
            sendError("&cError! &eUnable to reload the file: &6" + file.getPath(), ex);
        }
        return conf;
    }

    /**
     * After the stack trace is printed and shutdown is requested, control returns and the caller
     * still hands back its fallback value.
     */
    private void sendError(String error, Exception ex) {
        consoleUtils.sendConsole(error);
        ex.printStackTrace();
        main.getServer().shutdown();
    }

    private void sendError(String error) {
        consoleUtils.sendConsole(error);
        main.getServer().shutdown();
    }
}
