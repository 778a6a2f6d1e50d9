/*
 * Keeps a blacklist in the shared userdata configuration from CreateUserdata, one top-level key
 * per name, each holding Username, Uuid, Address and Reason. Writes and removals are queued
 * through TaskUtils.runTaskAsynchronously, then edit that configuration and save it. Lookups read
 * the same configuration directly, without the lock the writers take. The three-argument
 * getUserdata searches every entry by any field, the one-argument form returns one entry by its
 * key, and getBlacklist joins all stored usernames into one colored line.
 */
package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconfig.CreateUserdata;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.config.Configuration;

public class BlacklistChecker {

  private final Main main;
  private final CreateUserdata CreateUserdata;
  private final TaskUtils TaskUtils;

  public BlacklistChecker(Main main) {
    this.main = main;
    this.CreateUserdata = main.getCreateUserdata();
    this.TaskUtils = main.getTaskUtils();
  }

  /**
   * With automatic mode on, writes the entry under the name, creating it when it is missing.
   */
  public void automaticBlacklist(String name, String uuid, String address, String reason) {
    if (main.Automatic) {
      createUserBlacklist(name, uuid, address, reason);
    }
  }

  public void createUserBlacklist(String name, String uuid, String address, String reason) {
    modeUserBlacklist(name, uuid, address, reason, true);
  }

  public void removeUserBlacklist(String name) {
    modeUserBlacklist(name, null, null, null, false);
  }

  /**
   * check true writes all four fields under the name; check false clears them and then sets the
   * key itself to null so the whole entry disappears. Both paths save the file afterwards.
   */
  private void modeUserBlacklist(String name, String uuid, String address, String reason, boolean check) {

    TaskUtils.runTaskAsynchronously(() -> {
      // Locking this checker keeps two queued edits from interleaving their set and save steps on
      // the shared configuration object.
      synchronized (this) {
        Configuration section = CreateUserdata.getUserdata().getSection(name);
        if (check) {
          section.set("Username", name);
          section.set("Uuid", uuid);
          section.set("Address", address);
          section.set("Reason", reason);
        } else {
          section.set("Username", null);
          section.set("Uuid", null);
          section.set("Address", null);
          section.set("Reason", null);
          CreateUserdata.getUserdata().set(name, null);
        }
        CreateUserdata.saveUserdata();
      }
    });
  }

  // Returns {"true", reason} for the first entry matching name, uuid or address, else {"false", NoReason}.
  public String[] getUserdata(String name, String uuid, String address) {
    for (String userdata : CreateUserdata.getUserdata().getKeys()) {
      if (CreateUserdata.getUserdata().contains(userdata)) {
        // Short-circuits on the first field that matches, and the first key in iteration order
        // wins. Because matching uses equals on the stored value, a null argument never matches,
        // so passing uuid null finds entries only by name or address.
        if (checkSectionMatch(userdata, "Username", name) ||
          checkSectionMatch(userdata, "Uuid", uuid) ||
          checkSectionMatch(userdata, "Address", address)) {
          return new String[]{"true", getSectionValue(userdata, "Reason")};
        }
      }
    }
    return new String[]{"false", main.NoReason};
  }

  /**
   * The result length depends on the outcome: five elements when the key exists, only {"false"}
   * otherwise. Callers must test index 0 before reading the other indexes.
   */
  public String[] getUserdata(String name) {
    if (CreateUserdata.getUserdata().contains(name)) {
      return new String[]{
        "true",
        getSectionValue(name, "Username"),
        getSectionValue(name, "Uuid"),
        getSectionValue(name, "Address"),
        getSectionValue(name, "Reason")};
    }
    return new String[]{"false"};
  }

  /**
   * Builds a dotted path from key and field, e.g. ("abc", "Reason") reads "abc.Reason".
   */
  public String getSectionValue(String username, String value) {
    return CreateUserdata
      .getUserdata()
      .getString(username + "." + value);
  }

  public boolean checkSectionMatch(String username, String initialValue, String secondValue) {
    return getSectionValue(username, initialValue).equals(secondValue);
  }

  public String getBlacklist() {
    List<String> username = new ArrayList<>();
    for (String userdata : CreateUserdata.getUserdata().getKeys()) {
      if (CreateUserdata.getUserdata().contains(userdata)) {
        username.add(getSectionValue(userdata, "Username"));
      }
    }
    if (username.isEmpty()) {
      return main.NoOneIsOnTheBlacklist;
    }
    // Each name gets color code §3 and separators use §f, e.g. names a and b give "§3a§f, §3b§f.".
    return "§3" + String.join("§f, §3", username) + "§f.";
  }
}
