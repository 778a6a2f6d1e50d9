package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

/**
 * Callbacks, error reports and time units shared by the checkers and the fetcher.
 */
public class RandomUtils {

    private final Main main;

    public RandomUtils(Main main) {
        this.main = main;
    }

    /** Hands the value to the consumer, on the main thread when checkSynchronously is true. */
    public <T> void callback(Consumer<T> consumer, T value, boolean checkSynchronously) {
        if (checkSynchronously) {
            main.getTaskUtils().runTaskSynchronously(() -> consumer.accept(value));
        } else {
            consumer.accept(value);
        }
    }

    /** To the console when checkConsole is true, else to the sender. */
    public void sendError(CommandSender sender, String error, boolean checkConsole) {
        if (checkConsole) {
            main.getConsoleUtils().sendConsole(error);
        } else {
            sender.sendMessage(error);
        }
    }

    public void sendConsoleError(String error, boolean shutdown) {
        main.getConsoleUtils().sendConsole(error);
        if (shutdown) {
            main.getServer().shutdown();
        }
    }

    public void sendConsoleError(String error, Exception ex, boolean shutdown) {
        main.getConsoleUtils().sendConsole(error);
        ex.printStackTrace();
        if (shutdown) {
            main.getServer().shutdown();
        }
    }

    /** Seconds as milliseconds. */
    public int getSeconds(int seconds) {
        return seconds * 1000;
    }
}
