/*
 * Holds the plugin's Main to stop the BungeeCord proxy; Main and RandomUtils call it on fatal
 * errors.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

public class ShutdownUtils {

    private final Main main;

    public ShutdownUtils(Main main) {
        this.main = main;
    }

    /** Stops the proxy. */
    public void shutdown() {
        main.getProxy().stop();
    }
}
