/*
 * Tracks which player names have joined from each address and refuses further names once an
 * address holds more than the configured maximum. checkAddressCount is the entry point. It reads
 * the current list size through getAddressCount and, while under the limit, records the name
 * through setAddressCount. The other methods query, clear or format the same per-address lists.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;

public class AddressLimiterChecker
{
    /**
     * Maps an address to the distinct names recorded for it, in the order they were first added.
     */
    private final HashMap<String, List<String>> addresses;

    public AddressLimiterChecker(Main main)
    {
        if (main == null)
        {
            throw new NullPointerException("AddressLimiterChecker class failed to load!");
        }

        this.addresses = new HashMap<>();
    }

    public int getAddressCount(String address)
    {
        return this.addresses.containsKey(address) ? this.addresses.get(address).size() : 0;
    }

    /**
     * Returns true when the name must be refused, and with the check disabled nothing is recorded.
     * The test is strictly greater than, so with MaxCount 2 a third new name still gets in (count
     * 2) and a fourth is refused (count 3).
     */
    public boolean checkAddressCount(String address, String name)
    {
        if (CacheConf.AddressLimiterCheck)
        {
            if (getAddressCount(address) > CacheConf.MaxCount)
            {
                // Names already registered for this address are still let through
                if (this.addresses.getOrDefault(address, new ArrayList<>()).contains(name))
                {
                    return false;
                }

                return true;
            }

            setAddressCount(address, name);
        }

        return false;
    }

    public boolean checkContainsAddress(String address)
    {
        if (this.addresses.containsKey(address) && !this.addresses.get(address).isEmpty())
        {
            return true;
        }

        return false;
    }

    public void clearAddressCount(String address)
    {
        if (checkContainsAddress(address))
        {
            this.addresses.get(address).clear();
        }
    }

    /**
     * Creates a list when none exists or it is empty, and adds the name only once, so a repeat
     * join does not raise the count.
     */
    public void setAddressCount(String address, String name)
    {
        if (!checkContainsAddress(address))
        {
            this.addresses.put(address, new ArrayList<>());
        }

        if (!this.addresses.get(address).contains(name))
        {
            this.addresses.get(address).add(name);
        }
    }

    public String getName(String address)
    {
        List<String> name = this.addresses.getOrDefault(address, new ArrayList<>());

        // A missing or empty list gives CacheConf.Unknown; names "a" and "b" give "§3a§f, §3b§f.".
        return name.isEmpty() ? CacheConf.Unknown : "§3" + String.join("§f, §3", name) + "§f.";
    }
}
