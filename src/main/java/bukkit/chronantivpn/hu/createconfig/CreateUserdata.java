/*
 * Owns the userdata file data/user.yml inside the data folder, together with the single in-memory
 * configuration loaded from it that BlacklistChecker edits. createUserdata must run before
 * getUserdata, saveUserdata or reloadUserdata, because it sets both the file and the
 * configuration. Saving writes the in-memory state back to that file. Reloading replaces the state
 * with the file's contents and drops unsaved edits.
 */
package bukkit.chronantivpn.hu.createconfig;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateUserdata {

    private final Main main;
    private final ConsoleUtils consoleUtils;
    private File file;
    private FileConfiguration conf;

    public CreateUserdata(Main main) {
        this.main = main;
        this.consoleUtils = main.getConsoleUtils();
    }

    public FileConfiguration getUserdata() {
        return conf;
    }

    /**
     * Creates the data folder and an empty user.yml when they are missing, then loads the file; an
     * empty file loads as an empty configuration.
     */
    public void createUserdata() {
        File folder = new File(main.getDataFolder(), "data");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        file = new File(folder, "user.yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                sendError("&cError! &eThe file creation failed: &e" + file.getPath(), ex);
                return;
            }
        }

        try {
            conf = YamlConfiguration.loadConfiguration(file);
        } catch (Exception ex) {
            sendError("Error! &eThe file cannot be loaded: &e" + file.getPath(), ex);
        }
    }

    public void saveUserdata() {
        try {
            conf.save(file);
        } catch (IOException ex) {
            sendError("&cError! &eThe userdata file cannot be saved: &6" + file.getPath(), ex);
        }
    }

    /**
     * conf is replaced by a new object, so references taken earlier through getUserdata still
     * point at the old data.
     */
    public void reloadUserdata() {
        try {
            conf = YamlConfiguration.loadConfiguration(file);
        } catch (Exception ex) {
            sendError("&cError! &eThe userdata file cannot be reloaded: &6" + file.getPath(), ex);
        }
    }

    /**
     * Logs the message, prints the stack trace and requests a server shutdown.
     */
    private void sendError(String error, Exception ex) {
        consoleUtils.sendConsole(error);
        ex.printStackTrace();
        main.getServer().shutdown();
    }
}
