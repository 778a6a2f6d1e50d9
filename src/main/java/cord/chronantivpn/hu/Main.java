/*
 * Starts the BungeeCord side of the plugin. onEnable builds the helpers and stops the proxy
 * through its own ShutdownUtils if StartUtils rejects the description or the file size. Otherwise
 * it runs the three create steps and copies the antivpn settings into the shared static CacheConf
 * and eight messages into public fields. It then builds the fetcher and checkers and registers the
 * join listener. Unlike the Bukkit Main, it registers no command and reads no command messages.
 */
package cord.chronantivpn.hu;

import cord.chronantivpn.hu.checker.AddressLimiterChecker;
import cord.chronantivpn.hu.checker.BlacklistChecker;
import cord.chronantivpn.hu.checker.IPChecker;
import cord.chronantivpn.hu.checker.VPNChecker;
import cord.chronantivpn.hu.createconfig.CreateAntiVPN;
import cord.chronantivpn.hu.createconfig.CreateConfig;
import cord.chronantivpn.hu.createconfig.CreateUserdata;
import cord.chronantivpn.hu.fetcher.JsonFetcher;
import cord.chronantivpn.hu.listeners.JoinListener;
import cord.chronantivpn.hu.utils.ColorUtils;
import cord.chronantivpn.hu.utils.ConsoleUtils;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;
import cord.chronantivpn.hu.utils.TaskUtils;

import java.io.File;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.StartUtils;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

/**
 * The BungeeCord plugin. onEnable checks the plugin file, writes and reads the settings files,
 * then creates the checkers.
 */
public class Main extends Plugin {

    /**
     * Set first in onEnable and null before enabling. The shared mc ConsoleUtils and ShutdownUtils
     * reach the proxy through it.
     */
    private static Main instance;

    /**
     * Taken from the BungeeCord Plugin in onEnable, before the check runs.
     */
    public File DATA_FOLDER;
    public File FILE;

    /**
     * Read from the top level of config.yml. The strings come from its Messages section, and
     * JoinListener fills {0} in the blacklist and address-limit ones.
     */
    public boolean Automatic;
    public String NoReason;
    public String NoOneIsOnTheBlacklist;
    public String YouAreOnTheBlacklist;
    public String TooManyAccountsFromYourAddress;
    public String YourAddressHasChanged;
    public String YouAreUsingAVPNOrProxy;
    public String YourCountryIsNotAllowed;
    public String YourCountryHasChanged;

    /**
     * Created before the check, because a failure stops the proxy through it. RandomUtils also
     * stops the proxy through getShutdownUtils on a fatal error.
     */
    private ShutdownUtils shutdownUtils;
    private ColorUtils colorUtils;
    private ConsoleUtils consoleUtils;
    private RandomUtils randomUtils;
    private TaskUtils taskUtils;
    private CreateAntiVPN createAntiVPN;
    private CreateConfig createConfig;
    private CreateUserdata createUserdata;
    private JsonFetcher jsonFetcher;
    private IPChecker ipChecker;
    private VPNChecker vpnChecker;
    private BlacklistChecker blacklistChecker;
    private AddressLimiterChecker addressLimiterChecker;

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        DATA_FOLDER = getDataFolder();
        FILE = getFile();
        shutdownUtils = new ShutdownUtils(this);
        // ColorUtils precedes any console output, since ConsoleUtils.sendConsole fetches it
        // through getColorUtils.
        colorUtils = new ColorUtils();
        consoleUtils = new ConsoleUtils(this);
        randomUtils = new RandomUtils(this);
        taskUtils = new TaskUtils(this);

        // Unlike the Bukkit Main, the description is passed in. On failure nothing else is
        // created, so the checker getters keep returning null and no listener is registered.
        if (!StartUtils.isValidDescription(getDescription()) || !StartUtils.isValidFileSize(StartUtils.getFileSize())) {
            consoleUtils.sendConsole("&cError! &eThe plugin file failed the integrity check, the proxy shuts down!");
            shutdownUtils.shutdown();
            return;
        }

        createAntiVPN = new CreateAntiVPN(this);
        createAntiVPN.createAntiVPN();
        createConfig = new CreateConfig(this);
        createConfig.createConfig("config.yml");
        createUserdata = new CreateUserdata(this);
        createUserdata.createUserdata();
        // Loading reads through the CreateAntiVPN and CreateConfig objects, so it must follow
        // their create calls.
        loadAntiVPN();
        loadConfig();

        jsonFetcher = new JsonFetcher(this);
        ipChecker = new IPChecker(this);
        vpnChecker = new VPNChecker(this);
        blacklistChecker = new BlacklistChecker(this);
        addressLimiterChecker = new AddressLimiterChecker(this);

        // JoinListener copies the checker references in its constructor, so it is registered only
        // after they are built.
        getProxy().getPluginManager().registerListener(this, new JoinListener(this));
    }

    private void loadAntiVPN() {
        // Same keys and same static fields as the Bukkit Main, so both sides fill one CacheConf
        // layout.
        CacheConf.AddressLimiterCheck = createAntiVPN.getBoolean("AddressLimiterCheck");
        CacheConf.MaxCount = createAntiVPN.getInt("MaxCount");
        CacheConf.Unknown = createAntiVPN.getString("Unknown");
        CacheConf.Exception = createAntiVPN.getList("Exception");
        CacheConf.IsoCodeCheck = createAntiVPN.getBoolean("IsoCodeCheck");
        CacheConf.IsoCode = createAntiVPN.getList("IsoCode");
        CacheConf.SwitchAddress = createAntiVPN.getBoolean("SwitchAddress");
        CacheConf.SwitchIsocode = createAntiVPN.getBoolean("SwitchIsocode");
        CacheConf.Code = createAntiVPN.getString("Code");
        CacheConf.SetReadTimeout = createAntiVPN.getInt("SetReadTimeout");
        CacheConf.SetConnectTimeout = createAntiVPN.getInt("SetConnectTimeout");
        CacheConf.SetUseCaches = createAntiVPN.getBoolean("SetUseCaches");
    }

    private void loadConfig() {
        // Each message is read by config, section name and key, instead of through a section
        // object as on Bukkit.
        Configuration config = createConfig.getConfig("config.yml");
        Automatic = createConfig.getBoolean(config, "Automatic");
        NoReason = createConfig.getString(config, "Messages", "NoReason");
        NoOneIsOnTheBlacklist = createConfig.getString(config, "Messages", "NoOneIsOnTheBlacklist");
        YouAreOnTheBlacklist = createConfig.getString(config, "Messages", "YouAreOnTheBlacklist");
        TooManyAccountsFromYourAddress = createConfig.getString(config, "Messages", "TooManyAccountsFromYourAddress");
        YourAddressHasChanged = createConfig.getString(config, "Messages", "YourAddressHasChanged");
        YouAreUsingAVPNOrProxy = createConfig.getString(config, "Messages", "YouAreUsingAVPNOrProxy");
        YourCountryIsNotAllowed = createConfig.getString(config, "Messages", "YourCountryIsNotAllowed");
        YourCountryHasChanged = createConfig.getString(config, "Messages", "YourCountryHasChanged");
    }

    public ShutdownUtils getShutdownUtils() {
        return shutdownUtils;
    }

    public ColorUtils getColorUtils() {
        return colorUtils;
    }

    public ConsoleUtils getConsoleUtils() {
        return consoleUtils;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }

    public TaskUtils getTaskUtils() {
        return taskUtils;
    }

    public JsonFetcher getJsonFetcher() {
        return jsonFetcher;
    }

    public CreateUserdata getCreateUserdata() {
        return createUserdata;
    }

    public IPChecker getIPChecker() {
        return ipChecker;
    }

    public VPNChecker getVPNChecker() {
        return vpnChecker;
    }

    public BlacklistChecker getBlacklistChecker() {
        return blacklistChecker;
    }

    public AddressLimiterChecker getAddressLimiterChecker() {
        return addressLimiterChecker;
    }
}
