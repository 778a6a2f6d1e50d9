/*
 * Loads, creates, saves and reloads YAML files under the plugin data folder with BungeeCord's
 * YamlConfiguration provider, and reads typed values out of a loaded Configuration. Each failure
 * path logs a colored message, calls ShutdownUtils.shutdown, then still returns a fallback (null,
 * 0, false or the configuration as passed in), so callers go on with that value. createConfig
 * copies a bundled default only when the file did not exist yet, so it should run before getConfig
 * for the same path. Both string getters pass text through ColorUtils.getColor.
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
import java.util.Objects;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class CreateConfig {

  private final Main main;
  private final ShutdownUtils ShutdownUtils;
  private final ColorUtils ColorUtils;
  private final ConsoleUtils ConsoleUtils;

  public CreateConfig(Main main) {
    this.main = main;
    this.ShutdownUtils = main.getShutdownUtils();
    this.ColorUtils = main.getColorUtils();
    this.ConsoleUtils = main.getConsoleUtils();
  }

  /**
   * Does not create a missing file; it logs, triggers shutdown and returns null, so callers must
   * handle null.
   */
  public Configuration getConfig(String filePath) {
    File file = new File(main.getDataFolder(), filePath);
    if (!file.exists()) {
      sendError("&cError! &eFile does not exist: &6" + file.getPath());
      return null;
    }
    try {
      return ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .load(file);
    } catch (IOException e) {
      sendError("&cError! &eFailed to load the file: &6" + file.getPath(), e);
      return null;
    }
  }

  public Configuration getSection(Configuration conf, String sectionName) {
    Configuration valueSection = conf.getSection(sectionName);
    if (valueSection == null) {
      sendError("&cError! &eSection &6'" + sectionName + "' &enot found in the file!");
      return null;
    }
    return valueSection;
  }

  public String getString(Configuration conf, String text) {
    String valueText = conf.getString(text);
    if (valueText == null) {
      sendError("&cError! &eText &6'" + text + "' &enot found in the file!");
      return null;
    }
    return ColorUtils.getColor(valueText);
  }

  public String getString(
    Configuration conf,
    String initialText,
    String secondText
  ) {
    // Joins both parts with a dot, e.g. ("Messages", "Kick") reads the key "Messages.Kick".
    String valueText = conf.getString(initialText + "." + secondText);
    if (valueText == null) {
      sendError(
        "&cError! &eThe initial text &6'" +
        initialText +
        "'&e, or second text &6'" +
        secondText +
        "' &enot found in the file!"
      );
      return null;
    }
    return ColorUtils.getColor(valueText);
  }

  public List<String> getList(Configuration conf, String text) {
    List<String> valueListText = conf.getStringList(text);
    if (valueListText == null) {
      sendError("&cError! &eList &6'" + text + "' &enot found in the file!");
      return null;
    }
    return valueListText;
  }

  public List<Integer> getIntList(Configuration conf, String text) {
    List<Integer> valueListInt = conf.getIntList(text);
    if (valueListInt == null) {
      sendError("&cError! &eList &6'" + text + "' &enot found in the file!");
      return null;
    }
    return valueListInt;
  }

  public int getInt(Configuration conf, String text) {
    // Reads the raw object and turns it into text, so a YAML integer 5 becomes "5" and parses to
    // 5. A value such as 2.5 becomes "2.5", fails parsing and ends in 0 after an error.
    String valueInt = Objects.toString(conf.get(text), null);
    if (valueInt == null) {
      sendError("&cError! &eInt &6'" + text + "' &enot found in the file!");
      return 0;
    }
    return checkIntValid(valueInt, text);
  }

  private int checkIntValid(String valueInt, String text) {
    try {
      return Integer.valueOf(valueInt);
    } catch (NullPointerException ex) {
      sendError(
        "&cError! &eFailed to retrieve int value for &6'" +
        text +
        "' &edue to it cannot be null!",
        ex
      );
    } catch (NumberFormatException ex) {
      sendError(
        "&cError! &eFailed to retrieve int value for &6'" +
        text +
        "' &edue to non-numeric value!",
        ex
      );
    } catch (ArithmeticException ex) {
      sendError(
        "&cError! &eFailed to retrieve int value for &6'" +
        text +
        "' &edue to an arithmetic error!",
        ex
      );
    }
    return 0;
  }

  public boolean getBoolean(Configuration conf, String text) {
    // BungeeCord's getString gives "" for a YAML boolean, so the value is taken as text here.
    String valueBoolean = Objects.toString(conf.get(text), null);
    if (valueBoolean == null) {
      sendError("&cError! &eBoolean &6'" + text + "' &enot found in the file!");
      return false;
    }
    return checkBooleanValid(valueBoolean, text);
  }

  private boolean checkBooleanValid(String valueBoolean, String text) {
    try {
      // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
      // "yes" or "1", yields false with no error message.
      return Boolean.valueOf(valueBoolean);
    } catch (NullPointerException ex) {
      sendError(
        "&cError! &eFailed to retrieve boolean value for &6'" +
        text +
        "' &edue to it cannot be null!",
        ex
      );
      return false;
    } catch (IllegalArgumentException ex) {
      sendError(
        "&cError! &eFailed to retrieve boolean value for &6'" +
        text +
        "' &edue to non-boolean value!",
        ex
      );
    }
    return false;
  }

  public void createConfig(String filePath) {
    File file = new File(main.getDataFolder(), filePath);
    // Parent directories are created first, because createNewFile fails when the directory is
    // missing.
    if (!file.getParentFile().exists()) {
      if (!file.getParentFile().mkdirs()) {
        sendError(
          "&cError! &eFailed to create the directory: &6" +
          file.getParentFile().getPath()
        );
        return;
      }
    }
    try {
      // createNewFile returns false when the file already exists, so an existing file is never
      // overwritten with the default.
      if (file.createNewFile()) {
        // Copy the bundled default into the newly created file.
        try (InputStream cloned = main.getClass().getResourceAsStream(filePath)) {
          if (cloned != null) {
            // REPLACE_EXISTING is needed because createNewFile just made an empty file at this
            // path, and a plain copy would throw FileAlreadyExistsException.
            Files.copy(
              cloned,
              file.getAbsoluteFile().toPath(),
              StandardCopyOption.REPLACE_EXISTING
            );
          } else {
            // The empty file created above stays on disk, and later calls then see it as existing
            // and skip the copy.
            sendError("&cError! &eDefault file not found: &6" + file.getPath());
          }
        } catch (IOException ex) {
          sendError(
            "&cError! &eFailed to clone the default file: &6" + file.getPath(),
            ex
          );
        }
      }
    } catch (IOException ex) {
      sendError(
        "&cError! &eFailed to create the file: &6" + file.getPath(),
        ex
      );
    }
  }

  public void saveConfig(String filePath, Configuration conf) {
    File file = new File(main.getDataFolder(), filePath);
    try {
      ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .save(conf, file);
    } catch (IOException ex) {
      sendError("&cError! &eUnable to save the file: &6" + file.getPath(), ex);
    }
  }

  /**
   * Returns the reloaded configuration; if the file cannot be loaded, conf as it was given.
   */
  public Configuration reloadConfig(String filePath, Configuration conf) {
    File file = new File(main.getDataFolder(), filePath);
    try {
      // Only the local parameter is reassigned, so callers must store the returned object to see
      // the reloaded values.
      conf = ConfigurationProvider
        .getProvider(YamlConfiguration.class)
        .load(file);
    } catch (IOException ex) {
      sendError(
        "&cError! &eUnable to reload the file: &6" + file.getPath(),
        ex
      );
    }
    return conf;
  }

  /**
   * Both overloads log and then shut down; this one also prints the stack trace. Execution returns
   * to the caller afterwards, which is why each caller still returns its fallback value.
   */
  private void sendError(String error, Exception ex) {
    ConsoleUtils.sendConsole(error);
    ex.printStackTrace();
    ShutdownUtils.shutdown();
  }

  private void sendError(String error) {
    ConsoleUtils.sendConsole(error);
    ShutdownUtils.shutdown();
  }
}
