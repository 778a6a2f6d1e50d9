package cord.chronantivpn.hu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import mc.chronantivpn.hu.PluginJar;

import net.md_5.bungee.BungeeCord;

/** The proxy stand-in with the plugin jar, its console output kept for the test. */
final class TestProxy {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final BungeeCord proxy;

    TestProxy(Path folder, int jarSizeInKB) throws Exception {
        PluginJar.write(folder, jarSizeInKB);
        proxy = new BungeeCord(folder.toFile(), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        proxy.start();
    }

    /** Carries out the console lines, waits for every task they started, and gives what they printed. */
    String run(String... lines) throws Exception {
        int start = output().length();
        for (String line : lines) {
            proxy.console(line);
        }
        proxy.console("wait");
        return output().substring(start);
    }

    String output() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** The message NAME was disconnected with, or null. */
    static String kick(String output, String name) {
        return Arrays.stream(output.split("\n")).filter(line -> line.startsWith(name + " was kicked: "))
                .map(line -> line.substring(name.length() + 13)).findFirst().orElse(null);
    }
}
