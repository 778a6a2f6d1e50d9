package bukkit.chronantivpn.hu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import mc.chronantivpn.hu.PluginJar;

import stub.bukkit.StandInServer;

/** The Bukkit server stand-in with the compiled plugin, its console output kept for the test. */
final class TestServer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final StandInServer server;

    TestServer(Path folder, int jarSizeInKB) throws Exception {
        PluginJar.write(folder, jarSizeInKB);
        server = new StandInServer(folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Carries out the console lines, waits for every task they started, and gives what they printed. */
    String run(String... lines) throws Exception {
        int start = output().length();
        for (String line : lines) {
            server.console(line);
        }
        server.console("wait");
        return output().substring(start);
    }

    String output() {
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
