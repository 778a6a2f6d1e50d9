package mc.chronantivpn.hu.utils;

/**
 * Sends to the console of whichever platform runs, with & colour codes translated there; with neither, to
 * standard output.
 */
public class ConsoleUtils {

    public static void sendError(String text) {
        if (StartUtils.checkPlatform("org.bukkit.Bukkit")) {
            bukkit.chronantivpn.hu.Main.getInstance().getConsoleUtils().sendConsole(text);
        } else if (StartUtils.checkPlatform("net.md_5.bungee.BungeeCord")) {
            cord.chronantivpn.hu.Main.getInstance().getConsoleUtils().sendConsole(text);
        } else {
            System.out.println(text);
        }
    }
}
