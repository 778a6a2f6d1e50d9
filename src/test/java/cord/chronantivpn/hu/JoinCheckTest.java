package cord.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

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
        assertEquals(1, Files.readString(userdata).split("203.0.113.77", -1).length - 1);
        test.run("join Alt 203.0.113.77");
        output = test.run("join Alt 198.51.100.8");
        assertTrue(TestProxy.kick(output, "Alt").endsWith("Reason: §6Griefing"), output);
    }
}
