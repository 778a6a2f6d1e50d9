/*
 * Turns socket addresses into cached textual IPs, validates IPv4 strings from a command sender,
 * and tracks whether a player's name or UUID arrives from a different address. getHostAddress
 * caches the textual form per InetAddress, and its asynchronous variant hands the result to a
 * callback. isUnresolved runs the private checks in a fixed order, stops at the first failure and
 * reports it through sendError. Both checkCHANGE methods share one map that remembers the first
 * address per key.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.CacheUtils;

import org.bukkit.command.CommandSender;

public class IPChecker
{
    private final TaskUtils TaskUtils;
    private final RandomUtils RandomUtils;
    /**
     * Textual form per InetAddress, replaced once the CacheUtils entry reports expiration.
     */
    private final ConcurrentHashMap<InetAddress, CacheUtils<String>> cacheAddress;
    /**
     * First address seen per player name or UUID; both kinds of key live in this one map.
     */
    private final ConcurrentHashMap<String, String> inetAddress;

    public IPChecker(Main main)
    {
        if (main == null || (this.TaskUtils = main.getTaskUtils()) == null || (this.RandomUtils = main.getRandomUtils()) == null)
        {
            throw new NullPointerException("IPChecker class failed to load!");
        }

        this.cacheAddress = new ConcurrentHashMap<>();
        this.inetAddress = new ConcurrentHashMap<>();
    }

    public boolean getHostAddress(InetSocketAddress address, Consumer<String> consumer, boolean checkSynchronously)
    {
        return getHostAddress(address.getAddress(), consumer, checkSynchronously);
    }

    public String getHostAddress(InetSocketAddress address)
    {
        return getHostAddress(address.getAddress());
    }

    /**
     * A null address schedules nothing and returns false. Otherwise the lookup runs on an async
     * task, its result goes to RandomUtils.callback together with checkSynchronously, and true is
     * returned at once.
     */
    public boolean getHostAddress(InetAddress address, Consumer<String> consumer, boolean checkSynchronously)
    {
        if (address != null)
        {
            this.TaskUtils.runTaskAsynchronously(() -> this.RandomUtils.callback(consumer, getHostAddress(address), checkSynchronously));

            return true;
        }

        return false;
    }

    /**
     * A null address gives CacheConf.Unknown and is never cached.
     */
    public String getHostAddress(InetAddress address)
    {
        if (address != null)
        {
            if (!this.cacheAddress.containsKey(address) || this.cacheAddress.get(address).isExpiration())
            {
                String hostname = address.getHostAddress();
                this.cacheAddress.put(address, new CacheUtils<>(hostname));

                return hostname;
            }

            else
            {
                return this.cacheAddress.get(address).getValue();
            }
        }

        return CacheConf.Unknown;
    }

    /**
     * Returns true for any address that is missing, malformed or blocked. The order matters: the
     * null check must come before split, and sections[0] is read only after four numeric sections
     * have been confirmed.
     */
    public boolean isUnresolved(CommandSender user, String address, boolean checkConsole, boolean enabled)
    {
        if (checkInvalidHostAddress(user, address, checkConsole, enabled))
        {
            return true;
        }

        String[] sections = address.split("\\.");

        if (checkInvalidSectionAddress(user, sections, checkConsole, enabled))
        {
            return true;
        }

        if (checkInvalidFormatAddress(user, address, checkConsole, enabled))
        {
            return true;
        }

        String section = sections[0];

        if (checkBlockedAddress(user, address, section, checkConsole, enabled))
        {
            return true;
        }

        return false;
    }

    private boolean checkInvalidHostAddress(CommandSender user, String address, boolean checkConsole, boolean enabled)
    {
        if (address == null || address.trim().isEmpty())
        {
            sendError(user, "§8(§4AntiVPN§8) §eYou didn't enter an IP address!", checkConsole, enabled);

            return true;
        }

        if (address.equals(CacheConf.Unknown))
        {
            sendError(user, "§8(§4AntiVPN§8) §eA null IP address was detected!", checkConsole, enabled);

            return true;
        }

        // Needed because split drops trailing empty strings, so "1.2.3.4." would otherwise pass as
        // four sections.
        if (address.endsWith("."))
        {
            sendError(user, "§8(§4AntiVPN§8) §eCannot end with a dot!", checkConsole, enabled);

            return true;
        }

        return false;
    }

    private boolean checkInvalidSectionAddress(CommandSender user, String[] sections, boolean checkConsole, boolean enabled)
    {
        if (sections.length != 4)
        {
            sendError(user, "§8(§4AntiVPN§8) §eIP address must include four sections!", checkConsole, enabled);

            return true;
        }

        // An empty part, as in "1..2.3", fails parseInt and is reported as non-numeric.
        for (String number : sections)
        {
            try
            {
                int numb = Integer.parseInt(number);

                if (numb < 0 || numb > 255)
                {
                    sendError(user, "§8(§4AntiVPN§8) §eIP addresses can have values between 0 and 255!", checkConsole, enabled);

                    return true;
                }
            }

            catch (NumberFormatException ex)
            {
                sendError(user, "§8(§4AntiVPN§8) §eIP addresses must consist of numerical values!", checkConsole, enabled);

                return true;
            }
        }

        return false;
    }

    private boolean checkInvalidFormatAddress(CommandSender user, String address, boolean checkConsole, boolean enabled)
    {
        try
        {
            // Each section is already a number from 0 to 255 here, so only getByName's own
            // failures are left to catch.
            InetAddress inetAddress = InetAddress.getByName(address);

            if (inetAddress == null)
            {
                sendError(user, "§8(§4AntiVPN§8) §eA null IP address was detected!", checkConsole, enabled);

                return true;
            }

            return false;
        }

        catch (SecurityException ex)
        {
            sendError(user, "§8(§4AntiVPN§8) §eAddress format is incorrect!", checkConsole, enabled);

            return true;
        }

        catch (UnknownHostException ex)
        {
            sendError(user, "§8(§4AntiVPN§8) §eInetAddress not found!", checkConsole, enabled);

            return true;
        }
    }

    private boolean checkBlockedAddress(CommandSender user, String address, String section, boolean checkConsole, boolean enabled)
    {
        if (address.equals(section + "." + section + "." + section + "." + section))
        {
            sendError(user, "§8(§4AntiVPN§8) §eThe IP address is banned!", checkConsole, enabled);

            return true;
        }

        // 192.0.2.x is the block reserved for documentation examples.
        if (address.startsWith("192.0.2."))
        {
            sendError(user, "§8(§4AntiVPN§8) §eThe test IP address is banned!", checkConsole, enabled);

            return true;
        }

        // Covers the private ranges 10.x.x.x, 172.16.x.x through 172.31.x.x and 192.168.x.x, plus
        // loopback 127.x.x.x. The regex accepts only second octets 16 to 31.
        if (address.startsWith("192.168.") || address.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*") || address.startsWith("127.") || address.startsWith("10."))
        {
            sendError(user, "§8(§4AntiVPN§8) §eThe local IP address is banned!", checkConsole, enabled);

            return true;
        }

        return false;
    }

    private void sendError(CommandSender user, String error, boolean checkConsole, boolean enabled)
    {
        // With enabled false every check still returns its result, but no message is sent.
        if (enabled)
        {
            this.RandomUtils.sendError(user, error, checkConsole);
        }
    }

    // Remembers the first address seen for the key and reports whether it has changed since
    private boolean checkCHANGE(String address, String value)
    {
        // While switching is disabled nothing is stored, so enabling it later starts tracking from
        // the next address seen.
        if (!CacheConf.SwitchAddress)
        {
            return false;
        }

        if (!this.inetAddress.containsKey(value))
        {
            this.inetAddress.put(value, address);
        }

        return !this.inetAddress.get(value).equals(address);
    }

    /**
     * Reports a change if either key's stored address differs. The || short-circuits, so when the
     * name check is already true the UUID is neither compared nor stored on that call.
     */
    public boolean checkCHANGE(String address, String name, String uuid)
    {
        if (checkCHANGE(address, name) || checkCHANGE(address, uuid))
        {
            return true;
        }

        return false;
    }
}
