package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

/**
 * Sends text to the server console, with & colour codes translated.
 */
public class ConsoleUtils {

    private final Main main;

    public ConsoleUtils(Main main) {
        this.main = main;
    }

    public void sendConsole(String text) {
        main.getServer().getConsoleSender().sendMessage(main.getColorUtils().getColor(text));
    }
}
