/*
 * Owns the single userdata configuration stored in data/user.yml in the plugin folder, together
 * with the File it was loaded from. createUserdata must run first: it makes the folder and an
 * empty file if needed and loads the file into conf. saveUserdata and reloadUserdata reuse the
 * stored file and conf. getUserdata hands out the live object, which other classes edit in place
 * before calling saveUserdata. Failures log, print the stack trace and shut down.
 */
package cord.chronantivpn.hu.createconfig;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CreateUserdata {

  private final Main main;
  private final ShutdownUtils ShutdownUtils;
  private final ConsoleUtils ConsoleUtils;
  private File file;
  private Configuration conf;

  public CreateUserdata(Main main) {
    this.main = main;
    ShutdownUtils = main.getShutdownUtils();
    ConsoleUtils = main.getConsoleUtils();
  }

  public Configuration getUserdata() {
    return conf;
  }

  public void createUserdata() {
    File folder = new File(main.getDataFolder(), "data");
    if (!folder.exists()) {
      // The result of mkdirs is not checked; if the folder still cannot be made, createNewFile
      // below throws and the error path handles it.
      folder.mkdirs();
    }
    file = new File(folder, "user.yml");
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException ex) {
        sendError(
          "&cError! &eThe file creation failed: &e" + file.getPath(),
          ex
        );
        // Returning here leaves conf unset, so getUserdata would return null.
        return;
      }
    }
    try {
      conf = ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .load(file);
    } catch (IOException ex) {
      sendError(
        "Error! &eThe file cannot be loaded: &e" + file.getPath(),
        ex
      );
    }
  }

  public void saveUserdata() {
    try {
      ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .save(conf, file);
    } catch (IOException ex) {
      sendError(
        "&cError! &eThe userdata file cannot be saved: &6" + file.getPath(),
        ex
      );
    }
  }

  public void reloadUserdata() {
    try {
      // A new Configuration object replaces conf, so references obtained earlier from getUserdata
      // keep the old data.
      conf = ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .load(file);
    } catch (Exception ex) {
      sendError(
        "&cError! &eThe userdata file cannot be reloaded: &6" + file.getPath(),
        ex
      );
    }
  }

  private void sendError(String error, Exception ex) {
    ConsoleUtils.sendConsole(error);
    ex.printStackTrace();
    ShutdownUtils.shutdown();
  }
}
