/*
 * Each login resolves the player's address through IPChecker and runs the local rules inside that
 * callback, with the lookup rules in a nested JsonFetcher callback. Unlike the Bukkit listener,
 * neither call passes a thread flag. The checker references are copied from Main once, in the
 * constructor, so the listener must be built after Main creates them.
 */
package cord.chronantivpn.hu.listeners;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.checker.AddressLimiterChecker;
import cord.chronantivpn.hu.checker.BlacklistChecker;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.checker.VPNChecker;
import cord.chronantivpn.hu.fetcher.JsonFetcher;
import cord.chronantivpn.hu.utils.KickUtils;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Checks each player who logs in to the proxy, in order: blacklist, accounts per address, address
 * change, then (unless the address is excepted) the lookup for VPN or proxy, country and country
 * change. The first rule that fails disconnects the player.
 */
public class JoinListener implements Listener {

    private final Main main;
    private final IPChecker ipChecker;
    private final BlacklistChecker blacklistChecker;
    private final AddressLimiterChecker addressLimiterChecker;
    private final VPNChecker vpnChecker;
    private final JsonFetcher jsonFetcher;

    public JoinListener(Main main) {
        this.main = main;
        this.ipChecker = main.getIPChecker();
        this.blacklistChecker = main.getBlacklistChecker();
        this.addressLimiterChecker = main.getAddressLimiterChecker();
        this.vpnChecker = main.getVPNChecker();
        this.jsonFetcher = main.getJsonFetcher();
    }

    @EventHandler
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        String name = player.getName();
        String uuid = player.getUniqueId().toString();
        // The cast throws ClassCastException if the connection's socket address is not an
        // InetSocketAddress.
        ipChecker.getHostAddress((InetSocketAddress) player.getSocketAddress(), (address) -> {
            // A local or invalid address is not checked further.
            if (ipChecker.isUnresolved(player, address, true, false)) {
                return;
            }
            // A first element equal to "true" marks a blacklist hit. The second element is the
            // reason, handed to automaticBlacklist and put in place of {0}.
            String[] userdata = blacklistChecker.getUserdata(name, uuid, address);
            if (userdata[0].equals("true")) {
                blacklistChecker.automaticBlacklist(name, uuid, address, userdata[1]);
                kick(player, main.YouAreOnTheBlacklist.replace("{0}", userdata[1]));
            } else if (addressLimiterChecker.checkAddressCount(address, name)) {
                kick(player, main.TooManyAccountsFromYourAddress.replace("{0}", addressLimiterChecker.getName(address)));
            } else if (ipChecker.checkCHANGE(address, name, uuid)) {
                kick(player, main.YourAddressHasChanged);
            } else if (!vpnChecker.checkException(address)) {
                jsonFetcher.getJson(address, 0, jsonFetcher.getWebsiteUrl(address), (json) -> {
                    // A response failing checkStatus leaves the player connected.
                    if (!jsonFetcher.checkStatus(json)) {
                        return;
                    }
                    // A VPN or proxy match returns before the country code is read.
                    if (vpnChecker.checkVPN(json, address)) {
                        kick(player, main.YouAreUsingAVPNOrProxy);
                        return;
                    }
                    String iso = vpnChecker.getIsoCode(json, address);
                    // The country code is tested against the allowed list before the change rule.
                    if (vpnChecker.checkCOUNTRY(iso)) {
                        kick(player, main.YourCountryIsNotAllowed);
                    } else if (vpnChecker.checkCHANGE(iso, name, uuid)) {
                        kick(player, main.YourCountryHasChanged);
                    }
                });
            }
        });
    }

    private void kick(ProxiedPlayer player, String message) {
        new KickUtils(main, player, message).startKick();
    }
}
