package mc.chronantivpn.hu.utils;

/**
 * Stops whichever platform runs: the Bukkit server or the BungeeCord proxy. With neither
 * present it only says so.
 */
public class ShutdownUtils {

    public static void shutdown() {
        if (StartUtils.checkPlatform("org.bukkit.Bukkit")) {
            bukkit.chronantivpn.hu.Main.getInstance().getServer().shutdown();
        } else if (StartUtils.checkPlatform("net.md_5.bungee.BungeeCord")) {
            cord.chronantivpn.hu.Main.getInstance().getShutdownUtils().shutdown();
        } else {
            System.out.println("Neither Bukkit nor BungeeCord was found: nothing to stop.");
        }
    }
}
