/*
 * Detects whether the code runs under Bukkit or BungeeCord when the class first loads, then keeps
 * that platform's main instance, data folder and plugin file. The description checks compare
 * plugin metadata with fixed values. getFileSize measures the plugin file in kilobytes for
 * isValidFileSize and uses -1 to mark any failed lookup.
 */
package mc.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import folia.chronantivpn.hu.FoliaPlatformUtils;

import java.io.File;

import net.md_5.bungee.api.plugin.PluginDescription;

public class StartUtils {

    /**
     * Only one of these two fields is set, depending on which platform check succeeds first.
     */
    private static Object bukkitMain;
    private static Object cordMain;
    private static File datafolder;
    private static File file;

    static {
        // Bukkit is tested before BungeeCord; if neither class is loadable, the initializer shuts
        // down and throws, so the class fails to initialize and later uses of it fail too.
        if (checkPlatform("org.bukkit.Bukkit")) {
            bukkitMain = Main.getInstance();
            datafolder = ((Main) bukkitMain).DATA_FOLDER;
            file = ((Main) bukkitMain).FILE;
        } else if (checkPlatform("net.md_5.bungee.BungeeCord")) {
            cordMain = cord.chronantivpn.hu.Main.getInstance();
            datafolder = ((cord.chronantivpn.hu.Main) cordMain).DATA_FOLDER;
            file = ((cord.chronantivpn.hu.Main) cordMain).FILE;
        } else {
            ShutdownUtils.shutdown();
            throw new NullPointerException("StartUtils class failed to load!");
        }
    }

    public static boolean checkPlatform(String clazz) {
        try {
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Returns true as soon as the authors contain the name, or the main class or plugin name
     * matches; only when none match does the result depend on the version equalling "4.3", case
     * ignored.
     */
    public static boolean isValidDescription() {
        if (!FoliaPlatformUtils.getAuthors().contains("ExampleAuthor")) {
            if (!FoliaPlatformUtils.getMain().equals("bukkit.chronantivpn.hu.Main")) {
                if (!FoliaPlatformUtils.getName().equals("ChronAntiVPN")) {
                    return FoliaPlatformUtils.getVersion().equalsIgnoreCase("4.3");
                }
            }
        }
        return true;
    }

    public static boolean isValidDescription(PluginDescription description) {
        if (!description.getAuthor().contains("ExampleAuthor")) {
            // Unlike the Folia check, the main class here is compared ignoring case.
            if (!description.getMain().equalsIgnoreCase("cord.chronantivpn.hu.Main")) {
                if (!description.getName().equalsIgnoreCase("ChronAntiVPN")) {
                    return description.getVersion().equalsIgnoreCase("4.3");
                }
            }
        }
        return true;
    }

    public static boolean isValidFileSize(long fileSizeInKB) {
        // True for any size outside 260 to 300 inclusive except -1: 250 gives true, 280 gives
        // false, and a failed lookup gives false.
        return fileSizeInKB != -1 && (fileSizeInKB < 260 || fileSizeInKB > 300);
    }

    public static long getFileSize() {
        try {
            if (datafolder == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getDataFolder() &ccannot be null!");
                return -1;
            }
            File filePath = datafolder.getParentFile();
            if (filePath == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getParentFile() &ccannot be null!");
                return -1;
            }
            if (file == null) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getFile() &ccannot be null!");
                return -1;
            }
            String fileName = file.getName();
            if (fileName == null || fileName.isEmpty()) {
                ConsoleUtils.sendError("&cError! &eVirus scan failed: &cThe &5getName() &ccannot be null or empty!");
                return -1;
            }
            // The path is rebuilt from the data folder's parent plus the stored file's name rather
            // than using the stored file directly.
            File file = new File(filePath, fileName);
            // Integer division truncates, so 2047 bytes gives 1; a missing file has length 0 and
            // gives 0.
            return file.length() / 1024;
        } catch (Exception ex) {
            ConsoleUtils.sendError("&cError! &eVirus scan failed:");
            ex.printStackTrace();
            return -1;
        }
    }
}
