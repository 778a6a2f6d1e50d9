/* Stand-in for the Bukkit API's org.bukkit.configuration.ConfigurationSection. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    boolean getBoolean(String path);

    int getInt(String path);

    List<String> getStringList(String path);

    List<Integer> getIntegerList(String path);
}
