/*
 * Does three separate jobs. It turns an InetAddress into its text form through a per-address
 * cache, either directly or inside a TaskUtils async task that hands the result to a callback. It
 * checks a typed IPv4 string through an ordered chain of checks that report through
 * RandomUtils.sendError. It also remembers the first address seen for each name and uuid so that
 * later changes can be detected. Both maps are ConcurrentHashMaps, and the cache is written from
 * inside the async task.
 */
package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CacheUtils;

import net.md_5.bungee.api.CommandSender;

public class IPChecker {

    private final RandomUtils RandomUtils;
    private final TaskUtils TaskUtils;

    private final ConcurrentHashMap<InetAddress, CacheUtils<String>> cacheAddress;

    private final ConcurrentHashMap<String, String> inetAddress;

    public IPChecker(Main aAntiVPNPlugin) {

        // The final fields are assigned inside the condition. Evaluation stops at the first null
        // and the constructor then throws, so no instance can exist with a null collaborator.
        if (aAntiVPNPlugin == null || (this.RandomUtils = aAntiVPNPlugin.getRandomUtils()) == null || (this.TaskUtils = aAntiVPNPlugin.getTaskUtils()) == null) {
            throw new NullPointerException("IPChecker class failed to load!");
        }

        this.cacheAddress = new ConcurrentHashMap<InetAddress, CacheUtils<String>>();
        this.inetAddress = new ConcurrentHashMap<String, String>();
    }

    public boolean getHostAddress(InetSocketAddress inetSocketAddress, Consumer<String> action) {
        // InetSocketAddress.getAddress() returns null for an unresolved socket address, and that
        // null then produces false or CacheConf.Unknown below.
        return this.getHostAddress(inetSocketAddress.getAddress(), action);
    }

    public String getHostAddress(InetSocketAddress inetSocketAddress) {
        return this.getHostAddress(inetSocketAddress.getAddress());
    }

    public boolean getHostAddress(InetAddress address, Consumer<String> action) {
        if (address != null) {
            // The lookup and the callback both run inside the async task. A result of true only
            // means the task was queued, not that the callback has run.
            this.TaskUtils.runTaskAsynchronously(() -> action.accept(getHostAddress(address)));
            return true;
        } else {
            return false;
        }
    }

    public String getHostAddress(InetAddress address) {
        if (address != null) {

            // A cached entry is reused unless isExpiration reports it. Otherwise the text is
            // computed again and the entry is replaced.
            if (this.cacheAddress.containsKey(address) && !this.cacheAddress.get(address).isExpiration()) {
                return this.cacheAddress.get(address).getValue();
            } else {
                String hostname = address.getHostAddress();
                this.cacheAddress.put(address, new CacheUtils<String>(hostname));
                return hostname;
            }
        }
        // A null address gives CacheConf.Unknown, which isUnresolved later rejects at its Unknown
        // check.
        return CacheConf.Unknown;
    }

    /**
     * Checks run in order and stop at the first failure. The failure is reported to the sender
     * only when enabled is true.
     */
    public boolean isUnresolved(CommandSender player, String ip, boolean checkConsole, boolean enabled) {
        if (checkInvalidHostAddress(player, ip, checkConsole, enabled)) {
            return true;
        }

        // split drops trailing empty strings, so "1.2.3.4." would split into four parts. That is
        // why the trailing-dot check has to run first.
        String[] split = ip.split("\\.");

        if (checkInvalidSectionAddress(player, split, checkConsole, enabled)) {
            return true;
        }

        if (checkInvalidFormatAddress(player, ip, checkConsole, enabled)) {
            return true;
        }

        // The first octet is passed on so checkBlockedAddress can detect addresses that repeat one
        // octet four times.
        String section = split[0];

        if (checkBlockedAddress(player, ip, section, checkConsole, enabled)) {
            return true;
        }

        return false;
    }

    private boolean checkInvalidHostAddress(CommandSender player, String ip, boolean checkConsole, boolean enabled) {

        if (ip == null || ip.trim().isEmpty()) {
            sendError(player, "§8(§4AntiVPN§8) §eYou didn't enter an IP address!", checkConsole, enabled);
            return true;
        }

        if (ip.equals(CacheConf.Unknown)) {
            sendError(player, "§8(§4AntiVPN§8) §eA null IP address was detected!", checkConsole, enabled);
            return true;
        }

        if (ip.endsWith(".")) {
            sendError(player, "§8(§4AntiVPN§8) §eCannot end with a dot!", checkConsole, enabled);
            return true;
        }
        return false;
    }

    private boolean checkInvalidSectionAddress(CommandSender player, String[] sections, boolean checkConsole, boolean enabled) {

        // "1.2.3" gives three parts and is rejected here. "1..2.3" gives four parts, but its empty
        // part fails parsing below.
        if (sections.length != 4) {
            sendError(player, "§8(§4AntiVPN§8) §eIP address must include four sections!", checkConsole, enabled);
            return true;
        }

        for (String number : sections) {
            try {
                int numb = Integer.parseInt(number);
                if (numb < 0 || numb > 255) {
                    sendError(player, "§8(§4AntiVPN§8) §eIP addresses can have values between 0 and 255!", checkConsole, enabled);
                    return true;
                }
            } catch (NumberFormatException ex) {
                sendError(player, "§8(§4AntiVPN§8) §eIP addresses must consist of numerical values!", checkConsole, enabled);
                return true;
            }
        }
        return false;
    }

    private boolean checkInvalidFormatAddress(CommandSender player, String ip, boolean checkConsole, boolean enabled) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            if (address == null) {
                sendError(player, "§8(§4AntiVPN§8) §eA null IP address was detected!", checkConsole, enabled);
                return true;
            }
            return false;
        } catch (SecurityException ex) {
            sendError(player, "§8(§4AntiVPN§8) §eAddress format is incorrect!", checkConsole, enabled);
            return true;
        } catch (UnknownHostException ex) {
            sendError(player, "§8(§4AntiVPN§8) §eInetAddress not found!", checkConsole, enabled);
            return true;
        }
    }

    private boolean checkBlockedAddress(CommandSender player, String ip, String first, boolean checkConsole, boolean enabled) {
        if (ip.equals(first + "." + first + "." + first + "." + first)) {
            sendError(player, "§8(§4AntiVPN§8) §eThe IP address is banned!", checkConsole, enabled);
            return true;
        }

        // The 192.0.2.x block is reserved for documentation examples.
        if (ip.startsWith("192.0.2.")) {
            sendError(player, "§8(§4AntiVPN§8) §eThe test IP address is banned!", checkConsole, enabled);
            return true;
        }

        // Covers the private ranges 10.x, 172.16 through 172.31 (the regex limits the second octet
        // to 16–31), 192.168.x, and the loopback range 127.x.
        if (ip.startsWith("192.168.") || ip.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*") || ip.startsWith("127.") || ip.startsWith("10.")) {
            sendError(player, "§8(§4AntiVPN§8) §eThe local IP address is banned!", checkConsole, enabled);
            return true;
        }
        return false;
    }

    /**
     * When enabled is false, failures stay silent, but callers still get true.
     */
    private void sendError(CommandSender player, String error, boolean checkConsole, boolean enabled) {
        if (enabled) {
            this.RandomUtils.sendError(player, error, checkConsole);
        }
    }

    private boolean checkCHANGE(String address, String identifier) {
        if (!CacheConf.SwitchAddress) {
            return false;
        }

        if (!this.inetAddress.containsKey(identifier)) {
            this.inetAddress.put(identifier, address);
        }
        return !this.inetAddress.get(identifier).equals(address);
    }

    public boolean checkCHANGE(String addr, String name, String uuid) {
        // Evaluation is short-circuit, so when the name check is true the uuid is not stored or
        // checked on that call.
        return checkCHANGE(addr, name) || checkCHANGE(addr, uuid);
    }
}
