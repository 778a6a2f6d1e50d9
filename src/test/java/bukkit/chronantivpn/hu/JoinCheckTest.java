/*
 * Runs join checks end to end on one shared test server and a local lookup server that answers
 * from a text file of addresses. start writes the lookup data, antivpn.yml, config.yml and a
 * user.yml blacklist before the server starts, so the plugin reads them when it is enabled. Each
 * test sends console lines and compares the printed kick messages with the message fields of the
 * running Main. The server, the user file and the settings are shared by every test, so each test
 * uses its own names and addresses.
 */
package bukkit.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.stream.IntStream;

import bukkit.chronantivpn.hu.checker.BlacklistChecker;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.proxycheck.ProxyCheckServer;

class JoinCheckTest {

    @TempDir
    static Path folder;
    static Path userdata;
    static ProxyCheckServer lookup;
    static TestServer test;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.writeString(folder.resolve("addresses.txt"), String.join("\n", "203.0.113.10 yes VPN NL",
                "203.0.113.20 yes Hosting DE", "198.51.100. no Residential HU", "198.51.100.50 no Business GB",
                "198.51.100.60 no Wireless AT"));
        Path settings = Files.createDirectories(folder.resolve("plugins/Security/data")).getParent();
        // String.replace changes nothing when a text is missing, so each edit needs the built file
        // to hold that default exactly as written. Every "- HU" line gains a "- GB" line after it.
        Files.writeString(settings.resolve("antivpn.yml"), Files.readString(Path.of("target/classes/antivpn.yml"))
                .replace("AddressLimiterCheck: false", "AddressLimiterCheck: true").replace("MaxCount: 3", "MaxCount: 1")
                .replace("Exception: []", "Exception: [203.0.113.20]").replace("IsoCodeCheck: false", "IsoCodeCheck: true")
                .replace("- HU", "- HU\n- GB").replace("SwitchIsocode: false", "SwitchIsocode: true"));
        Files.writeString(settings.resolve("config.yml"), Files.readString(
                Path.of("target/classes/bukkit/chronantivpn/hu/config.yml")).replace("Automatic: false", "Automatic: true"));
        // Offline-mode servers derive a player's UUID from "OfflinePlayer:" plus the name.
        // OldName's record therefore carries the UUID of a player who joins as Renamed, and can
        // match by UUID alone.
        String renamed = UUID.nameUUIDFromBytes("OfflinePlayer:Renamed".getBytes(StandardCharsets.UTF_8)).toString();
        userdata = Files.writeString(settings.resolve("data/user.yml"), String.join("\n",
                "Griefer: {Username: Griefer, Uuid: none, Address: 203.0.113.99, Reason: Griefing}",
                "OldName: {Username: OldName, Uuid: " + renamed + ", Address: 203.0.113.98, Reason: Cheating}",
                "Spammer: {Username: Spammer, Uuid: none, Address: 198.51.100.99, Reason: Spamming}"));
        lookup = ProxyCheckServer.start(data);
        test = new TestServer(folder, 0);
        main = Main.getInstance();
    }

    @AfterAll
    static void stop() throws Exception {
        test.server.console("stop");
        lookup.stop();
    }

    @Test
    void aVpnPlayerIsKickedAndAResidentialOneStays() throws Exception {
        String output = test.run("join Vpn 203.0.113.10", "join Home 198.51.100.7");
        assertTrue(output.contains("Vpn was kicked: " + main.YouAreUsingAVPNOrProxy), output);
        assertFalse(output.contains("Home was kicked"), output);
    }

    @Test
    void aCountryNotInIsoCodeIsKicked() throws Exception {
        String output = test.run("join Austrian 198.51.100.60");
        assertTrue(output.contains("Austrian was kicked: " + main.YourCountryIsNotAllowed), output);
    }

    @Test
    void anExceptedOrLocalAddressIsNotLookedUp() throws Exception {
        String output = test.run("join Excepted 203.0.113.20", "join Local 127.0.0.1");
        assertFalse(output.contains("was kicked"), output);
        assertFalse(output.contains("JSON for value"), output);
    }

    @Test
    void theBlacklistMatchesByNameUuidOrAddressAndTakesInTheMatchedPlayer() throws Exception {
        String output = test.run("join Griefer 203.0.113.77", "join Renamed 198.51.100.8", "join Visitor 198.51.100.99");
        assertTrue(output.contains("Griefer was kicked: " + main.YouAreOnTheBlacklist.replace("{0}", "Griefing")), output);
        assertTrue(output.contains("Renamed was kicked: " + main.YouAreOnTheBlacklist.replace("{0}", "Cheating")), output);
        assertTrue(output.contains("Visitor was kicked: " + main.YouAreOnTheBlacklist.replace("{0}", "Spamming")), output);
        assertTrue(Files.readString(userdata).contains("Address: 203.0.113.77"));
        assertTrue(Files.readString(userdata).contains("Address: 203.0.113.98"));
        // Visitor now joins from an address that no record holds and is still kicked for Spamming.
        // This shows its first kick added the name Visitor under the matched reason.
        assertTrue(test.run("join Visitor 198.51.100.9").contains("Visitor was kicked: "
                + main.YouAreOnTheBlacklist.replace("{0}", "Spamming")));
    }

    @Test
    void anAddressHoldingMoreThanMaxCountNamesRefusesNewNames() throws Exception {
        // Each wait lets one join be checked and recorded before the next join starts. With
        // MaxCount 1, a name is refused only once the address holds more than one name. Alice is
        // recorded first, Bob passes because 1 is not above 1, and Carol fails because 2 is.
        // Alice's return is a known name and passes.
        String output = test.run("join Alice 198.51.100.30", "wait", "join Bob 198.51.100.30", "wait",
                "join Carol 198.51.100.30", "wait", "join Alice 198.51.100.30");
        assertTrue(output.contains("Carol was kicked: "
                + main.TooManyAccountsFromYourAddress.replace("{0}", "§3Alice§f, §3Bob§f.")), output);
        assertFalse(output.contains("Alice was kicked") || output.contains("Bob was kicked"), output);
    }

    @Test
    void aNameBackFromAnotherAddressOrCountryIsKicked() throws Exception {
        String output = test.run("join Traveller 198.51.100.40", "wait", "join Traveller 198.51.100.50");
        assertTrue(output.contains("Traveller was kicked: " + main.YourCountryHasChanged), output);

        // SwitchAddress is static and is read by the running plugin. It is reset in finally so
        // that it stays off for later tests even when these joins fail.
        CacheConf.SwitchAddress = true;
        try {
            output = test.run("join Mover 198.51.100.41", "wait", "join Mover 198.51.100.42");
        } finally {
            CacheConf.SwitchAddress = false;
        }
        assertTrue(output.contains("Mover was kicked: " + main.YourAddressHasChanged), output);
    }

    @Test
    void entriesWrittenAtOnceAreAllSavedEachTime() throws Exception {
        for (int round = 0; round < 10; round++) {
            String address = round % 2 == 0 ? "192.0.2." : "192.0.2.1";
            String uuid = round % 2 == 0 ? "none" : UUID.randomUUID().toString();
            IntStream.range(0, 100).forEach(i -> main.getBlacklistChecker().createUserBlacklist("Many" + i, uuid, address + i, "Spam"));
            test.run();
            YamlConfiguration saved = YamlConfiguration.loadConfiguration(userdata.toFile());
            assertTrue(IntStream.range(0, 100).allMatch(i -> (address + i).equals(saved.getString("Many" + i + ".Address"))));
        }
    }

    @Test
    void aJoinCheckDuringRewritesSeesOnlyWholeEntries() throws Exception {
        BlacklistChecker checker = main.getBlacklistChecker();
        for (int round = 0; round < 10; round++) {
            String address = round % 2 == 0 ? "192.0.2." : "192.0.2.1";
            IntStream.range(0, 100).forEach(i -> checker.createUserBlacklist("Reread" + i, "none", address + i, "Spam"));
            FutureTask<String> written = new FutureTask<>(test::run);
            new Thread(written).start();
            // From round 1 on, Reread99 was saved in an earlier round, so every read during the
            // rewrite must still find it, with index 0 being "true". Round 0 is skipped because
            // the entry may not be saved yet.
            while (round > 0 && !written.isDone()) {
                assertEquals("true", checker.getUserdata("Reread99", "x", "x")[0]);
            }
            written.get();
        }
    }
}
