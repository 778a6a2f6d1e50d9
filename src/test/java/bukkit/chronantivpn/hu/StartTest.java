/*
 * Starts the test server twice in one folder. The first start must enable the plugin, write
 * antivpn.yml, config.yml and data/user.yml, and load the default settings and messages. Before
 * the second start MaxCount is edited to 5 in the file, and that start must keep the edit and load
 * it into CacheConf.
 */
package bukkit.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path folder;

    @Test
    void enablesWithItsFilesAndKeepsEditedSettings() throws Exception {
        TestServer first = new TestServer(folder, 0);
        Path data = folder.resolve("plugins/Security");
        assertTrue(first.output().contains("Enabling Security v4.3"));
        assertTrue(Files.isRegularFile(data.resolve("antivpn.yml")));
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isRegularFile(data.resolve("data/user.yml")));
        assertEquals(3, CacheConf.MaxCount);
        assertEquals("Unknown", CacheConf.Unknown);
        assertTrue(Main.getInstance().CheckerHelp.startsWith("§8(§4AntiVPN§8)"));
        first.server.console("stop");

        Path antivpn = data.resolve("antivpn.yml");
        // The edit needs the written file to hold "MaxCount: 3" exactly. If that text is missing,
        // nothing changes and the checks that follow fail.
        Files.writeString(antivpn, Files.readString(antivpn).replace("MaxCount: 3", "MaxCount: 5"));
        new TestServer(folder, 0).server.console("stop");
        assertTrue(Files.readString(antivpn).contains("MaxCount: 5"));
        assertEquals(5, CacheConf.MaxCount);
    }
}
