/*
 * Keeps, for each address string, the list of distinct names seen from it, and decides whether a
 * new name from that address is refused. checkAddressCount reads and records in one call: below
 * the limit it stores the name, above it stores nothing. clearAddressCount empties a list but
 * keeps its key. The map is a plain HashMap with no locking.
 */
package cord.chronantivpn.hu.checker;

import cord.chronantivpn.hu.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;

public class AddressLimiterChecker {
	
	private final HashMap<String, List<String>> addresses;

	public AddressLimiterChecker(Main aAntiVPNPlugin) {
		if (aAntiVPNPlugin == null) {
			throw new NullPointerException("AddressLimiterChecker class failed to load!");
		}
		
		this.addresses = new HashMap<>();
	}

	public int getAddressCount(String address) {
		return this.addresses.containsKey(address) ? this.addresses.get(address).size() : 0;
	}

	public boolean checkAddressCount(String Address, String Name) {
        if (CacheConf.AddressLimiterCheck) {
        	// The compare is strict. With MaxCount 2, a third name is still recorded and the count
        	// becomes 3, so refusals start with the fourth distinct name.
        	if (getAddressCount(Address) > CacheConf.MaxCount) {

        		// Names already recorded for this address are still let through.
        		return !this.addresses.get(Address).contains(Name);
            } else {
            	setAddressCount(Address, Name);
            }
        }
		// The result is false when the check is off, and also when the name was just recorded.
		return false;
	}

	public boolean checkContainsAddress(String address) {
		return this.addresses.containsKey(address) && !this.addresses.get(address).isEmpty();
	}

	
	public void clearAddressCount(String address) {
	    if (checkContainsAddress(address)) {
			this.addresses.get(address).clear();
		}
	}

	public void setAddressCount(String Address, String Name) {
		// A key that is left with an emptied list after clearAddressCount is given a fresh list
		// here.
		if (!checkContainsAddress(Address)) {
			this.addresses.put(Address, new ArrayList<>());
		}
        if (!this.addresses.get(Address).contains(Name)) {
			this.addresses.get(Address).add(Name);
        }
	}

	public String getName(String Address) {
		
	    List<String> name = this.addresses.getOrDefault(Address, new ArrayList<>());

		// For example, the list ["a","b"] gives "§3a§f, §3b§f.".
		return name.isEmpty() ? CacheConf.Unknown : "§3" + String.join("§f, §3", name) + "§f.";
	}
}
