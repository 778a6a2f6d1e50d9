/*
 * Kicks a player with a given message in two checked steps. startKick checks that the player is
 * still online and, if so, hands this object to TaskUtils.runTaskSynchronously. When the task
 * runs, run checks again and calls kickPlayer. A failed check writes its error text to the console
 * instead of kicking.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import org.bukkit.entity.Player;

public class KickUtils implements Runnable {

  private final TaskUtils TaskUtils;
  private final ConsoleUtils ConsoleUtils;
  private final Player user;
  private final String text;
  private static final String USER_NOT_FOUND_BEFORE_TASK =
    "&cError! &cUser not found before that task initiation!";
  private static final String USER_NOT_FOUND_AFTER_TASK =
    "&cError! &cUser not found after that task initiation!";

  public KickUtils(Main main, Player user, String text) {
    this.TaskUtils = main.getTaskUtils();
    this.ConsoleUtils = main.getConsoleUtils();
    this.user = user;
    this.text = text;
  }

  @Override
  public void run() {
    if (isConnected(USER_NOT_FOUND_BEFORE_TASK)) {
      user.kickPlayer(text);
    }
  }

  public void startKick() {
    if (isConnected(USER_NOT_FOUND_AFTER_TASK)) {
      TaskUtils.runTaskSynchronously(this);
    }
  }

  /**
   * Returns false and logs the given message when the player reference is null or offline. The
   * second call in run matters because the player can leave between scheduling and execution.
   */
  private boolean isConnected(String text) {
    if (user == null || !user.isOnline()) {
      ConsoleUtils.sendConsole(text);
      return false;
    }
    return true;
  }
}
