package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

/**
 * Runs work through the server's scheduler, for this plugin.
 */
public class TaskUtils {

    private final Main main;

    public TaskUtils(Main main) {
        this.main = main;
    }

    /** On the server's main thread. */
    public void runTaskSynchronously(Runnable task) {
        main.getServer().getScheduler().runTask(main, task);
    }

    /** On one of the server's async threads. */
    public void runTaskAsynchronously(Runnable task) {
        main.getServer().getScheduler().runTaskAsynchronously(main, task);
    }
}
