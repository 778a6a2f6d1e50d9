/*
 * Disconnects one proxied player with a fixed message by handing itself to the plugin's
 * asynchronous task runner. startKick checks the player before scheduling, and run checks again
 * when the task executes, because the player may leave in between.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class KickUtils implements Runnable {

    private final TaskUtils TaskUtils;
    private final ConsoleUtils ConsoleUtils;

    private final ProxiedPlayer user;
    private final String text;

    private static final String USER_NOT_FOUND_BEFORE_TASK = "&cError! &cUser not found before that task initiation!";
    private static final String USER_NOT_FOUND_AFTER_TASK = "&cError! &cUser not found after that task initiation!";

    public KickUtils(Main main, ProxiedPlayer user, String text) {
        this.TaskUtils = main.getTaskUtils();
        this.ConsoleUtils = main.getConsoleUtils();
        this.user = user;
        this.text = text;
    }

    @Override
    public void run() {
        if (isConnected(KickUtils.USER_NOT_FOUND_BEFORE_TASK)) this.user.disconnect(new TextComponent(this.text));
    }

    public void startKick() {
        if (isConnected(KickUtils.USER_NOT_FOUND_AFTER_TASK)) this.TaskUtils.runTaskAsynchronously(this);
    }

    /**
     * Treats a null or no longer connected player as absent: it writes the given text to the
     * console and returns false, so no kick happens.
     */
    private boolean isConnected(String text) {
        if (this.user == null || !this.user.isConnected()) {
            this.ConsoleUtils.sendConsole(text);
            return false;
        }
        return true;
    }
}
