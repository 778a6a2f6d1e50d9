/*
 * Starts the BungeeCord proxy with a plugin jar padded to 280 kilobytes. It expects the integrity
 * check to fail, the proxy to stop, and no antivpn.yml to be written.
 */
package cord.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSizeTest {

    @TempDir
    Path folder;

    @Test
    void aPluginFileOf280KilobytesIsRefusedAndTheProxyStops() throws Exception {
        TestProxy test = new TestProxy(folder, 280);
        test.proxy.awaitStop();
        assertTrue(test.output().contains("failed the integrity check"), test.output());
        assertTrue(test.output().contains("Stopping the proxy"));
        assertFalse(Files.exists(folder.resolve("plugins/Security/antivpn.yml")));
    }
}
