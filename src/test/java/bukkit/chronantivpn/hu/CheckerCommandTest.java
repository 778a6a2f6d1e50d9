/*
 * Drives the Bukkit checker command end to end against a stub lookup service. Setup writes a
 * two-line address table to a temporary folder, serves it from the stub and starts a test server
 * in that folder. It then joins Admin with the checker permission and Guest without it, and all
 * tests share this server and both players. Expected lines are built from the loaded Main's
 * message fields, so they follow config.yml.
 */
package bukkit.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.proxycheck.ProxyCheckServer;

class CheckerCommandTest {

    private static final String YES = "§2✔";
    private static final String NO = "§4✘";

    @TempDir
    static Path folder;
    static ProxyCheckServer lookup;
    static TestServer test;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.writeString(folder.resolve("addresses.txt"), "203.0.113.10 yes VPN NL\n198.51.100. no Residential HU\n");
        lookup = ProxyCheckServer.start(data);
        test = new TestServer(folder, 0);
        // Read after the test server is built, since the instance is only set when the plugin is
        // enabled.
        main = Main.getInstance();
        test.run("join Admin 198.51.100.20 chronantivpn.checker", "join Guest 198.51.100.21");
    }

    @AfterAll
    static void stop() throws Exception {
        test.server.console("stop");
        lookup.stop();
    }

    /**
     * Only {0} and {3} to {5} vary per address here; {1}, {2} and {6} are fixed.
     */
    private static String success(String address, String isocode, String proxy, String vpn) {
        return "[Admin] " + main.UserCheckSuccessful.replace("{0}", address).replace("{1}", YES).replace("{2}", NO)
                .replace("{3}", isocode).replace("{4}", proxy).replace("{5}", vpn).replace("{6}", YES);
    }

    @Test
    void checkerShowsTheLookupOfAnAddress() throws Exception {
        String vpn = test.run("cmd Admin checker 203.0.113.10");
        // The JSON retrieval message must appear before the socket one.
        assertTrue(vpn.indexOf("[Admin] " + main.JsonDataRetrievalStarted) < vpn.indexOf("[Admin] " + main.SocketDataRetrievalStarted));
        assertTrue(vpn.contains(success("203.0.113.10", "NL", YES, YES)), vpn);

        String residential = test.run("cmd Admin checker 198.51.100.7");
        assertTrue(residential.contains(success("198.51.100.7", "HU", NO, NO)), residential);
    }

    @Test
    void anAddressTheServiceDoesNotKnowIsUnsuccessful() throws Exception {
        String output = test.run("cmd Admin checker 100.64.0.1");
        assertTrue(output.contains("[Admin] " + main.UserCheckUnsuccessful.replace("{0}", "100.64.0.1")
                .replace("{1}", NO).replace("{2}", YES)), output);
    }

    @Test
    void aRejectedAddressIsNotLookedUp() throws Exception {
        // Two private addresses and one with three sections; each must be refused with no lookup
        // started.
        for (String address : new String[]{"10.0.0.1", "172.20.0.5", "1.2.3"}) {
            String output = test.run("cmd Admin checker " + address);
            assertTrue(output.contains("[Admin] " + main.PleaseCheckTheConsole), output);
            assertFalse(output.contains(main.JsonDataRetrievalStarted), output);
        }
        assertTrue(test.output().contains("§8(§4AntiVPN§8) §eThe local IP address is banned!"));
        assertTrue(test.output().contains("§8(§4AntiVPN§8) §eIP address must include four sections!"));
    }

    @Test
    void helpAndRefusals() throws Exception {
        assertEquals("[Admin] " + main.CheckerHelp + "\n", test.run("cmd Admin checker"));
        // From the console the refusal has no name prefix, and nothing else is printed.
        assertEquals(main.YouCannotSendCommandsFromTheConsole + "\n", test.run("cmd console checker 1.2.3.4"));
        assertEquals("[Guest] " + main.YouDoNotHaveAccessToThisCommand + "\n", test.run("cmd Guest checker 1.2.3.4"));
    }
}
