package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Error reports and time units shared by the checkers and the fetcher.
 */
public class RandomUtils {

    private final Main main;

    public RandomUtils(Main main) {
        this.main = main;
    }

    /** To the console when checkConsole is true, else to the sender. */
    public void sendError(CommandSender sender, String error, boolean checkConsole) {
        if (checkConsole) {
            main.getConsoleUtils().sendConsole(error);
        } else {
            sender.sendMessage(TextComponent.fromLegacyText(error));
        }
    }

    public void sendConsoleError(String error, boolean shutdown) {
        main.getConsoleUtils().sendConsole(error);
        if (shutdown) {
            main.getShutdownUtils().shutdown();
        }
    }

    public void sendConsoleError(String error, Exception ex, boolean shutdown) {
        main.getConsoleUtils().sendConsole(error);
        ex.printStackTrace();
        if (shutdown) {
            main.getShutdownUtils().shutdown();
        }
    }

    /** Seconds as milliseconds. */
    public int getSeconds(int seconds) {
        return seconds * 1000;
    }
}
