/*
 * Handles the "checker" command, which lets a permitted player look up details for an address. It
 * fetches JSON about the address first, and only when that call returns does it start the
 * host-address lookup. Both steps report back through nested callbacks. The final reply fills
 * numbered placeholders in a configured message with check marks or crosses. Every reply goes
 * through the scheduler.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;

import java.net.InetSocketAddress;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class IPCheckCommands implements CommandExecutor {

    /**
     * Read from Main.getInstance() once, when the class is initialized, and shared by every call.
     */
    private static Main main = Main.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] split) {

        // Returns true for any command name, so Bukkit never prints a usage message, but only
        // "checker" does anything.
        if (cmd.getName().equalsIgnoreCase("checker")) {
            if (!(sender instanceof Player)) {
                sendUser(sender, main.YouCannotSendCommandsFromTheConsole);
                return true;
            }

            // Either the specific permission or the wildcard grants access.
            if (sender.hasPermission("chronantivpn.checker") || sender.hasPermission("chronantivpn.*")) {
                if (split.length == 0) {
                    sendUser(sender, main.CheckerHelp);
                    return true;
                }

                final String address = split[0];

                // When isUnresolved reports true, no lookup runs and the player is only told to
                // check the console.
                if (!main.getIPChecker().isUnresolved(sender, address, true, true)) {
                    sendUser(sender, main.JsonDataRetrievalStarted);
                    main.getJsonFetcher().getJson(address, 0, main.getJsonFetcher().getWebsiteUrl(address), (json) -> {
                        sendUser(sender, main.SocketDataRetrievalStarted);
                        main.getIPChecker().getHostAddress(new InetSocketAddress(address, 0), (hostAddress) -> {
                            // A lookup that yields CacheConf.Unknown counts as a failed socket
                            // check.
                            final boolean socketOk = !hostAddress.equals(CacheConf.Unknown);
                            // The full template needs non-null JSON that passes the status check,
                            // so its {1} is always a check mark. Otherwise the short template
                            // fills only {0} to {2}.
                            if (json != null && main.getJsonFetcher().checkStatus(json)) {
                                final String isocode = main.getVPNChecker().getIsoCode(json, address);
                                sendUser(sender, main.UserCheckSuccessful
                                        .replace("{0}", address)
                                        .replace("{1}" , getBoolean(main.getJsonFetcher().checkStatus(json)))
                                        .replace("{2}" , getBoolean(main.getVPNChecker().checkCOUNTRY(isocode)))
                                        .replace("{3}" , isocode)
                                        .replace("{4}" , getBoolean(main.getVPNChecker().checkUsePROXY(json, address)))
                                        .replace("{5}" , getBoolean(main.getVPNChecker().checkUseVPN(json, address)))
                                        .replace("{6}" , getBoolean(socketOk)));
                            } else
                                sendUser(sender, main.UserCheckUnsuccessful
                                        .replace("{0}", address)
                                        .replace("{1}" , getBoolean(main.getJsonFetcher().checkStatus(json)))
                                        .replace("{2}" , getBoolean(socketOk)));
                        }, false);
                    }, false);
                } else {
                    sendUser(sender, main.PleaseCheckTheConsole);
                }
            } else {
                sendUser(sender, main.YouDoNotHaveAccessToThisCommand);
            }

        }
        return true;
    }

    // Messages are delivered on the server's main thread.
    private void sendUser(CommandSender sender, String text) {
        // Each message is queued as its own task rather than sent straight from the calling
        // thread.
        main.getServer().getScheduler().runTask(main, () -> sender.sendMessage(text));
    }

    /**
     * A true value gives a green check mark and a false value gives a red cross, both built with
     * section-sign colour codes.
     */
    private String getBoolean(Boolean check) {
        if (check)
            return "§2✔";

        return "§4✘";
    }
}
