/*
 * Reads proxy, connection type and country fields out of a fetched JSON result through
 * JsonFetcher.getResult, using the ip as the outer key. It also answers lookups against the
 * configured exception list and country allow list. Like IPChecker, it remembers the first isocode
 * seen for each name and uuid, gated by CacheConf.SwitchIsocode, to detect changes.
 */
package cord.chronantivpn.hu.checker;

import com.google.gson.JsonObject;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.fetcher.JsonFetcher;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.createconf.CacheConf;

public class VPNChecker {

    private final JsonFetcher JsonFetcher;

    private final ConcurrentHashMap<String, String> isocode;

    public VPNChecker(Main aAntiVPNPlugin) {

        if (aAntiVPNPlugin == null || (this.JsonFetcher = aAntiVPNPlugin.getJsonFetcher()) == null) {
            throw new NullPointerException("VPNChecker class failed to load!");
        }

        this.isocode = new ConcurrentHashMap<String, String>();
    }

    private List<String> getException() {
        return CacheConf.Exception;
    }

    public boolean checkException(String address) {
        
        return getException().contains(address);
    }

    public boolean checkVPN(JsonObject Json, String ip) {
        // The proxy check runs first, and the type check runs only when the proxy check is false.
        return checkUsePROXY(Json, ip) || checkUseVPN(Json, ip);
    }

    public boolean checkCOUNTRY(String Isocode) {
        if (!CacheConf.IsoCodeCheck) {
            return false;
        }
        // IsoCode works as an allow list: a code that is not listed gives true, and the result is
        // always false while IsoCodeCheck is off.
        return !CacheConf.IsoCode.contains(Isocode);
    }

    public boolean checkUseVPN(JsonObject Json, String ip) {

        String type = this.JsonFetcher.getResult(Json, ip, "type");
        
        // A missing type gives CacheConf.Unknown, which makes each checkResult return its default
        // true, so the method returns false. A known type that is none of the three, such as
        // "hosting", gives true.
        return !(this.JsonFetcher.checkResult(type, "wireless", true) || this.JsonFetcher.checkResult(type, "residential", true) || this.JsonFetcher.checkResult(type, "business", true));
    }

    public boolean checkUsePROXY(JsonObject Json, String ip) {

        String proxy = this.JsonFetcher.getResult(Json, ip, "proxy");

        // A missing proxy field counts as "no" and gives false. Any other value, such as "yes",
        // gives true.
        return !this.JsonFetcher.checkResult(proxy, "no", true);
    }

    public String getIsoCode(JsonObject Json, String ip) {
        
        return this.JsonFetcher.getResult(Json, ip, "isocode");
    }
    
    private boolean checkCHANGE(String isocode, String identifier) {
        if (!CacheConf.SwitchIsocode) {
            return false;
        }

        if (!this.isocode.containsKey(identifier)) {
            this.isocode.put(identifier, isocode);
        }
        // The first isocode stored for an identifier is never replaced here, so every later code
        // is compared with that first one.
        return !this.isocode.get(identifier).equals(isocode);
    }

    public boolean checkCHANGE(String iso, String name, String uuid) {
        return checkCHANGE(iso, name) || checkCHANGE(iso, uuid);
    }
}
