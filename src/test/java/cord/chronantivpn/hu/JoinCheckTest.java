/*
 * Runs join checks against one shared proxy and a local lookup server that answers from a text
 * file. The address limiter is on at MaxCount 1, Automatic is on in config.yml, and user.yml holds
 * one blacklisted player. Tests send console lines through TestProxy and read the kick messages
 * with TestProxy.kick. Because the proxy and the user file are shared, each test uses its own
 * names and addresses.
 */
package cord.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.IntStream;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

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
    static TestProxy test;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.writeString(folder.resolve("addresses.txt"), "203.0.113.10 yes VPN NL\n172.20. yes VPN NL\n198.51.100. no Residential HU\n");
        Path settings = Files.createDirectories(folder.resolve("plugins/Security/data")).getParent();
        // Only AddressLimiterCheck and MaxCount change. If either text is missing, String.replace
        // leaves the file as built.
        Files.writeString(settings.resolve("antivpn.yml"), Files.readString(Path.of("target/classes/antivpn.yml"))
                .replace("AddressLimiterCheck: false", "AddressLimiterCheck: true").replace("MaxCount: 3", "MaxCount: 1"));
        Files.writeString(settings.resolve("config.yml"), Files.readString(
                Path.of("target/classes/cord/chronantivpn/hu/config.yml")).replace("Automatic: false", "Automatic: true"));
        userdata = Files.writeString(settings.resolve("data/user.yml"),
                "Griefer: {Username: Griefer, Uuid: none, Address: 203.0.113.99, Reason: Griefing}\n");
        lookup = ProxyCheckServer.start(data);
        test = new TestProxy(folder, 0);
    }

    @AfterAll
    static void stop() throws Exception {
        test.proxy.console("stop");
        lookup.stop();
    }

    @Test
    void aVpnPlayerIsDisconnectedAndAResidentialOrLocalOneStays() throws Exception {
        String output = test.run("join Vpn 203.0.113.10", "join Home 198.51.100.7", "join Local 172.20.0.5");
        assertTrue(TestProxy.kick(output, "Vpn").endsWith("You are using a VPN or proxy!"), output);
        assertNull(TestProxy.kick(output, "Home"), output);
        assertNull(TestProxy.kick(output, "Local"), output);
    }

    @Test
    void theLimiterRefusesANameThatIsOnlyPartOfARecordedOne() throws Exception {
        // Al is refused even though it is only the start of Alice, so recorded names are compared
        // whole. Alice and Bob both got in under MaxCount 1.
        String output = test.run("join Alice 198.51.100.30", "wait", "join Bob 198.51.100.30", "wait",
                "join Al 198.51.100.30", "wait", "join Alice 198.51.100.30");
        assertTrue(TestProxy.kick(output, "Al").endsWith("§3Alice§f, §3Bob§f."), output);
        assertNull(TestProxy.kick(output, "Alice"), output);
        assertNull(TestProxy.kick(output, "Bob"), output);
    }

    @Test
    void withAutomaticOnAMatchedPlayerIsBlacklistedUnderItsName() throws Exception {
        String output = test.run("join Griefer 203.0.113.77");
        assertTrue(TestProxy.kick(output, "Griefer").endsWith("Reason: §6Griefing"), output);
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of times the address appears. Here exactly one record holds it.
        assertEquals(1, Files.readString(userdata).split("203.0.113.77", -1).length - 1);
        // Alt's later kick, from an address no record holds, shows that this join matched the
        // blacklisted address and recorded Alt by name with Griefing as the reason.
        test.run("join Alt 203.0.113.77");
        output = test.run("join Alt 198.51.100.8");
        assertTrue(TestProxy.kick(output, "Alt").endsWith("Reason: §6Griefing"), output);
    }

    @Test
    void entriesWrittenAtOnceAreAllSavedEachTime() throws Exception {
        // The checker is reached through reflection, by method name and parameter types, on the
        // plugin instance the proxy loaded.
        Object main = test.proxy.getPluginManager().getPlugin("Security");
        Object checker = main.getClass().getMethod("getBlacklistChecker").invoke(main);
        Method create = checker.getClass().getMethod("createUserBlacklist", String.class, String.class, String.class, String.class);
        for (int round = 0; round < 10; round++) {
            String address = round % 2 == 0 ? "192.0.2." : "192.0.2.1";
            String uuid = round % 2 == 0 ? "none" : UUID.randomUUID().toString();
            for (int i = 0; i < 100; i++) {
                create.invoke(checker, "Many" + i, uuid, address + i, "Spam");
            }
            test.run();
            Configuration saved = ConfigurationProvider.getProvider(YamlConfiguration.class).load(userdata.toFile());
            assertTrue(IntStream.range(0, 100).allMatch(i -> (address + i).equals(saved.getString("Many" + i + ".Address"))));
        }
    }
}
