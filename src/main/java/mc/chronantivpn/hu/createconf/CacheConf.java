package mc.chronantivpn.hu.createconf;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of antivpn.yml, shared by the Bukkit and BungeeCord code. Each Main fills them
 * through its CreateAntiVPN when it is enabled.
 */
public class CacheConf {

    public static boolean AddressLimiterCheck;
    public static int MaxCount;
    public static String Unknown;
    public static List<String> Exception = new ArrayList<>();
    public static boolean IsoCodeCheck;
    public static List<String> IsoCode = new ArrayList<>();
    public static boolean SwitchAddress;
    public static boolean SwitchIsocode;
    public static String Code;
    // In seconds.
    public static int SetReadTimeout;
    public static int SetConnectTimeout;
    public static boolean SetUseCaches;
}
