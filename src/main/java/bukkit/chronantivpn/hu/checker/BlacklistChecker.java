/*
 * Keeps a blacklist of players in the shared userdata YAML, one top-level section per username
 * holding Username, Uuid, Address and Reason. Writes and removals run on an asynchronous task that
 * locks this checker, edits the in-memory configuration owned by CreateUserdata and then saves it
 * to disk. Lookups read the same configuration: one scans every entry for a match on any of the
 * three identifiers, one fetches a single entry by its username key, and one joins all stored
 * names into a colored list.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconfig.CreateUserdata;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class BlacklistChecker {

    private final Main main;
    private final CreateUserdata createUserdata;
    private final TaskUtils taskUtils;

    public BlacklistChecker(Main main) {
        this.main = main;
        this.createUserdata = main.getCreateUserdata();
        this.taskUtils = main.getTaskUtils();
    }

    public void automaticBlacklist(String username, String uuid, String address, String reason) {
        // The entry is added only while the Automatic flag on Main is set; otherwise the call does
        // nothing.
        if (main.Automatic) {
            createUserBlacklist(username, uuid, address, reason);
        }
    }

    public void createUserBlacklist(String username, String uuid, String address, String reason) {
        modeUserBlacklist(username, uuid, address, reason, true);
    }

    public void removeUserBlacklist(String username) {
        modeUserBlacklist(username, null, null, null, false);
    }

    /**
     * When check is true all four fields are written; when false they are cleared and the username
     * key is dropped, so later scans no longer see the entry.
     */
    private void modeUserBlacklist(String username, String uuid, String address, String reason, boolean check) {
        taskUtils.runTaskAsynchronously(() -> {
            // Locks on this checker, the same monitor as the synchronized scan in getUserdata, so
            // a scan never overlaps a write or removal.
            synchronized (this) {
                // createSection replaces any existing section under the same key, so adding a
                // username again overwrites its old values instead of merging with them.
                ConfigurationSection section = createUserdata.getUserdata().createSection(username);
                if (check) {
                    section.set("Username", username);
                    section.set("Uuid", uuid);
                    section.set("Address", address);
                    section.set("Reason", reason);
                } else {
                    section.set("Username", null);
                    section.set("Uuid", null);
                    section.set("Address", null);
                    section.set("Reason", null);
                    createUserdata.getUserdata().set(username, null);
                }
                // Saving inside the lock keeps the file written in the same order as the edits.
                createUserdata.saveUserdata();
            }
        });
    }

    /**
     * Returns {"true", reason} for the first entry whose username, uuid or address equals the
     * given value, tested in that order. With no match it returns {"false", main.NoReason}.
     * Entries are visited in getKeys order.
     */
    public synchronized String[] getUserdata(String username, String uuid, String address) {
        for (String userdata : createUserdata.getUserdata().getKeys(false)) {
            ConfigurationSection section = createUserdata.getUserdata().getConfigurationSection(userdata);
            if (section != null) {
                if (checkSectionMatch(section, "Username", username) ||
                        checkSectionMatch(section, "Uuid", uuid) ||
                        checkSectionMatch(section, "Address", address)) {
                    return new String[]{"true", section.getString("Reason")};
                }
            }
        }
        return new String[]{"false", main.NoReason};
    }

    /**
     * Looks up by section key only, not by the stored Username field. The result is {"true",
     * username, uuid, address, reason}, or just {"false"} when the key is absent.
     */
    public String[] getUserdata(String username) {
        ConfigurationSection section = createUserdata.getUserdata().getConfigurationSection(username);
        if (section != null) {
            return new String[]{
                    "true",
                    getSectionValue(section, "Username"),
                    getSectionValue(section, "Uuid"),
                    getSectionValue(section, "Address"),
                    getSectionValue(section, "Reason")
            };
        }
        return new String[]{"false"};
    }

    public String getSectionValue(ConfigurationSection section, String value) {
        return section.getString(value);
    }

    public boolean checkSectionMatch(ConfigurationSection section, String initialValue, String secondValue) {
        // The comparison is exact and case-sensitive, and it calls equals on the stored value.
        return getSectionValue(section, initialValue).equals(secondValue);
    }

    public String getBlacklist() {
        List<String> username = new ArrayList<>();
        for (String userdata : createUserdata.getUserdata().getKeys(false)) {
            ConfigurationSection section = createUserdata.getUserdata().getConfigurationSection(userdata);
            if (section != null) {
                username.add(getSectionValue(section, "Username"));
            }
        }
        // Returns main.NoOneIsOnTheBlacklist when no entry has a section. Otherwise the names
        // alice and bob become "§3alice§f, §3bob§f.", using section-sign color codes.
        if (username.isEmpty()) return main.NoOneIsOnTheBlacklist;
        return "§3" + String.join("§f, §3", username) + "§f.";
    }
}
