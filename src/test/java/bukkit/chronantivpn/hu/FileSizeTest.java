/*
 * Builds the plugin jar padded to 280 kilobytes and starts the test server with it. It then
 * expects three results: the plugin reports a failed integrity check, the server stops, and no
 * antivpn.yml is ever written.
 */
package bukkit.chronantivpn.hu;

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
    void aPluginFileOf280KilobytesIsRefusedAndTheServerShutsDown() throws Exception {
        TestServer test = new TestServer(folder, 280);
        test.server.awaitStop();
        assertTrue(test.output().contains("failed the integrity check"));
        assertTrue(test.output().contains("Stopping the server"));
        assertFalse(Files.exists(folder.resolve("plugins/Security/antivpn.yml")));
    }
}
