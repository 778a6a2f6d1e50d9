package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

public class TaskUtils {

    private final Main main;

    public TaskUtils(Main main) {
        this.main = main;
    }

    /** On the proxy's scheduler, for this plugin. */
    public void runTaskAsynchronously(Runnable task) {
        main.getProxy().getScheduler().runAsync(main, task);
    }
}
