/*
 * Reads the name, version, main class and authors from the description of the enabled Bukkit Main.
 * Each call throws NullPointerException before onEnable has set the instance.
 */
package folia.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;

import java.util.List;

/**
 * The description of the running Bukkit plugin.
 */
public class FoliaPlatformUtils {

    public static List<String> getAuthors() {
        return Main.getInstance().getDescription().getAuthors();
    }

    public static String getMain() {
        return Main.getInstance().getDescription().getMain();
    }

    public static String getName() {
        return Main.getInstance().getDescription().getName();
    }

    public static String getVersion() {
        return Main.getInstance().getDescription().getVersion();
    }
}
