/*
 * Classifies the JSON returned for an address and tracks country changes per player. checkVPN
 * combines the proxy and connection-type values that JsonFetcher reads from the address's
 * sub-object. checkCOUNTRY compares a country code with the configured list, and checkCHANGE
 * remembers the first code seen per name or UUID.
 */
package bukkit.chronantivpn.hu.checker;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.createconf.CacheConf;

public class VPNChecker
{
    private final JsonFetcher JsonFetcher;
    /**
     * First country code seen per player name or UUID.
     */
    private final ConcurrentHashMap<String, String> isocode;

    public VPNChecker(Main main)
    {
        if (main == null || (this.JsonFetcher = main.getJsonFetcher()) == null)
        {
            throw new NullPointerException("VPNChecker class failed to load!");
        }

        this.isocode = new ConcurrentHashMap<>();
    }

    private List<String> getException()
    {
        return CacheConf.Exception;
    }

    public boolean checkException(String address)
    {
        return getException().contains(address);
    }

    public boolean checkVPN(JsonObject Json, String address)
    {
        if (checkUsePROXY(Json, address) || checkUseVPN(Json, address))
        {
            return true;
        }

        return false;
    }

    /**
     * True means the code is absent from the configured list; with the check disabled every code
     * passes.
     */
    public boolean checkCOUNTRY(String iso)
    {
        if (!CacheConf.IsoCodeCheck)
        {
            return false;
        }
        
        return !CacheConf.IsoCode.contains(iso);
    }

    /**
     * Any type other than wireless, residential or business counts as a VPN, for example
     * "Hosting". A missing value comes back as CacheConf.Unknown, which checkResult turns into
     * true for each comparison, so the method then returns false.
     */
    public boolean checkUseVPN(JsonObject Json, String address)
    {
        String result = this.JsonFetcher.getResult(Json, address, "type");

        return !this.JsonFetcher.checkResult(result, "wireless", true) &&
        !this.JsonFetcher.checkResult(result, "residential", true) && !this.JsonFetcher.checkResult(result, "business", true);
    }

    /**
     * Any value except "no" counts as a proxy. A missing value makes checkResult return true, so
     * the result is false.
     */
    public boolean checkUsePROXY(JsonObject Json, String address)
    {
        String result = this.JsonFetcher.getResult(Json, address, "proxy");

        return !this.JsonFetcher.checkResult(result, "no", true);
    }

    public String getIsoCode(JsonObject Json, String address)
    {
        return this.JsonFetcher.getResult(Json, address, "isocode");
    }

    // Remembers the first country code seen for the key and reports whether it has changed since
    private boolean checkCHANGE(String iso, String value)
    {
        if (!CacheConf.SwitchIsocode)
        {
            return false;
        }

        if (!this.isocode.containsKey(value))
        {
            this.isocode.put(value, iso);
        }

        return !this.isocode.get(value).equals(iso);
    }

    /**
     * Same short-circuit as the address variant: a true from the name check skips storing the UUID
     * on that call.
     */
    public boolean checkCHANGE(String iso, String name, String uuid)
    {
        if (checkCHANGE(iso, name) || checkCHANGE(iso, uuid))
        {
            return true;
        }

        return false;
    }
}
