/*
 * Starts the proxy with an unpadded plugin jar and checks that Security 4.3 enables and writes
 * antivpn.yml, config.yml and data/user.yml.
 */
package cord.chronantivpn.hu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path folder;

    @Test
    void enablesOnTheProxyWithItsFiles() throws Exception {
        TestProxy test = new TestProxy(folder, 0);
        Path data = folder.resolve("plugins/Security");
        assertTrue(test.output().contains("Enabled plugin Security version 4.3"), test.output());
        assertTrue(Files.isRegularFile(data.resolve("antivpn.yml")));
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isRegularFile(data.resolve("data/user.yml")));
        test.proxy.console("stop");
    }
}
