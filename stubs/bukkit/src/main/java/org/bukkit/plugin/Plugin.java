/* Stand-in for the Bukkit API's org.bukkit.plugin.Plugin. */
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;

public interface Plugin {

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Server getServer();

    void onEnable();

    void onDisable();
}
