/*
 * Starts the Bukkit side of the plugin. onEnable builds the shared helpers, then stops the server
 * through the shared ShutdownUtils if StartUtils rejects the description or the file size.
 * Otherwise it runs the three create steps and copies the antivpn settings into the static
 * CacheConf and the config.yml messages into public fields. It then builds the fetcher and
 * checkers and registers the checker command and the join listener. Other classes reach the one
 * instance through getInstance and the getters, so what they fetch exists only once onEnable has
 * run past the check.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.checker.AddressLimiterChecker;
import bukkit.chronantivpn.hu.checker.BlacklistChecker;
import bukkit.chronantivpn.hu.checker.IPChecker;
import bukkit.chronantivpn.hu.checker.VPNChecker;
import bukkit.chronantivpn.hu.commands.IPCheckCommands;
import bukkit.chronantivpn.hu.createconfig.CreateAntiVPN;
import bukkit.chronantivpn.hu.createconfig.CreateConfig;
import bukkit.chronantivpn.hu.createconfig.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.JsonFetcher;
import bukkit.chronantivpn.hu.listeners.JoinListener;
import bukkit.chronantivpn.hu.utils.ColorUtils;
import bukkit.chronantivpn.hu.utils.ConsoleUtils;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import java.io.File;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ShutdownUtils;
import mc.chronantivpn.hu.utils.StartUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Bukkit plugin. onEnable checks the plugin file, writes and reads the settings files, then
 * creates the checkers.
 */
public class Main extends JavaPlugin {

    /**
     * Set at the very start of onEnable and null before it. The shared mc ConsoleUtils and
     * ShutdownUtils and FoliaPlatformUtils reach the server through it, so it has to be set before
     * the check can fail.
     */
    private static Main instance;

    /**
     * Filled in onEnable from getDataFolder and getFile, before the check runs.
     */
    public File DATA_FOLDER;
    public File FILE;

    /**
     * Read from the top level of config.yml. Every string field below comes from its Messages
     * section and is a template where callers replace {0} and up, as JoinListener does with the
     * blacklist reason.
     */
    public boolean Automatic;
    public String YouCannotSendCommandsFromTheConsole;
    public String CheckerHelp;
    public String JsonDataRetrievalStarted;
    public String SocketDataRetrievalStarted;
    public String UserCheckSuccessful;
    public String UserCheckUnsuccessful;
    public String PleaseCheckTheConsole;
    public String YouDoNotHaveAccessToThisCommand;
    public String NoReason;
    public String NoOneIsOnTheBlacklist;
    public String YouAreOnTheBlacklist;
    public String TooManyAccountsFromYourAddress;
    public String YourAddressHasChanged;
    public String YouAreUsingAVPNOrProxy;
    public String YourCountryIsNotAllowed;
    public String YourCountryHasChanged;

    /**
     * Created in onEnable. The getters return null before that, and the fetcher and checker fields
     * stay null when the check fails.
     */
    private TaskUtils taskUtils;
    private ConsoleUtils consoleUtils;
    private ColorUtils colorUtils;
    private RandomUtils randomUtils;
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
        // ColorUtils is created ahead of any console output, because ConsoleUtils.sendConsole
        // fetches it through getColorUtils to translate the & codes.
        colorUtils = new ColorUtils();
        consoleUtils = new ConsoleUtils(this);
        taskUtils = new TaskUtils(this);
        randomUtils = new RandomUtils(this);

        // On failure it logs, stops the server and returns, so no settings are read and no command
        // or listener is registered.
        if (!StartUtils.isValidDescription() || !StartUtils.isValidFileSize(StartUtils.getFileSize())) {
            consoleUtils.sendConsole("&cError! &eThe plugin file failed the integrity check, the server shuts down!");
            ShutdownUtils.shutdown();
            return;
        }

        createAntiVPN = new CreateAntiVPN(this);
        createAntiVPN.createAntiVPN();
        createConfig = new CreateConfig(this);
        createConfig.createConfig("config.yml");
        createUserdata = new CreateUserdata(this);
        createUserdata.createUserdata();
        // Loading reads through the same CreateAntiVPN and CreateConfig objects, so it has to
        // follow their create calls.
        loadAntiVPN();
        loadConfig();

        // Built only after CacheConf and the message fields are filled.
        jsonFetcher = new JsonFetcher(this);
        ipChecker = new IPChecker(this);
        vpnChecker = new VPNChecker(this);
        blacklistChecker = new BlacklistChecker(this);
        addressLimiterChecker = new AddressLimiterChecker(this);

        // getCommand returns null when checker is not declared in the plugin description.
        // JoinListener copies the checker references in its constructor, so it must be built after
        // the checkers.
        getCommand("checker").setExecutor(new IPCheckCommands());
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
    }

    private void loadAntiVPN() {
        // Copies each key into the static CacheConf field of the same name; the BungeeCord Main
        // fills the same fields from the same keys.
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
        // Each message is read through the Messages section object, not by a full path.
        FileConfiguration config = createConfig.getConfig("config.yml");
        Automatic = createConfig.getBoolean(config, "Automatic");
        ConfigurationSection messages = createConfig.getSection(config, "Messages");
        YouCannotSendCommandsFromTheConsole = createConfig.getString(messages, "YouCannotSendCommandsFromTheConsole");
        CheckerHelp = createConfig.getString(messages, "CheckerHelp");
        JsonDataRetrievalStarted = createConfig.getString(messages, "JsonDataRetrievalStarted");
        SocketDataRetrievalStarted = createConfig.getString(messages, "SocketDataRetrievalStarted");
        UserCheckSuccessful = createConfig.getString(messages, "UserCheckSuccessful");
        UserCheckUnsuccessful = createConfig.getString(messages, "UserCheckUnsuccessful");
        PleaseCheckTheConsole = createConfig.getString(messages, "PleaseCheckTheConsole");
        YouDoNotHaveAccessToThisCommand = createConfig.getString(messages, "YouDoNotHaveAccessToThisCommand");
        NoReason = createConfig.getString(messages, "NoReason");
        NoOneIsOnTheBlacklist = createConfig.getString(messages, "NoOneIsOnTheBlacklist");
        YouAreOnTheBlacklist = createConfig.getString(messages, "YouAreOnTheBlacklist");
        TooManyAccountsFromYourAddress = createConfig.getString(messages, "TooManyAccountsFromYourAddress");
        YourAddressHasChanged = createConfig.getString(messages, "YourAddressHasChanged");
        YouAreUsingAVPNOrProxy = createConfig.getString(messages, "YouAreUsingAVPNOrProxy");
        YourCountryIsNotAllowed = createConfig.getString(messages, "YourCountryIsNotAllowed");
        YourCountryHasChanged = createConfig.getString(messages, "YourCountryHasChanged");
    }

    public TaskUtils getTaskUtils() {
        return taskUtils;
    }

    public ConsoleUtils getConsoleUtils() {
        return consoleUtils;
    }

    public ColorUtils getColorUtils() {
        return colorUtils;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }

    public CreateUserdata getCreateUserdata() {
        return createUserdata;
    }

    public JsonFetcher getJsonFetcher() {
        return jsonFetcher;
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
