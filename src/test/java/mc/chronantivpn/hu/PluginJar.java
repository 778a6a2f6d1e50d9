/*
 * Packs every file under target/classes into plugins/Security.jar. It can optionally add a padding
 * entry so that the jar reaches a chosen size.
 */
package mc.chronantivpn.hu;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/** Writes the compiled plugin as FOLDER/plugins/Security.jar, the way a host finds it. */
public final class PluginJar {

    private PluginJar() {
    }

    /** With sizeInKB above 0, the jar is padded with a data entry to that many kilobytes. */
    public static Path write(Path folder, int sizeInKB) throws IOException {
        Path jar = folder.resolve("plugins/Security.jar");
        Files.createDirectories(jar.getParent());
        // The unpadded jar is written first so that its size can be measured. For 280, the padding
        // is 286720 bytes minus that size. No padding entry is added when the jar already reaches
        // that size.
        write(jar, 0L);
        if (sizeInKB > 0) {
            write(jar, sizeInKB * 1024L - Files.size(jar));
        }
        return jar;
    }

    private static void write(Path jar, long padding) throws IOException {
        Path classes = Path.of("target/classes");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(Files::isRegularFile).toList();
        }
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (Path file : files) {
                // Jar entry names must use "/", so Windows separators are replaced.
                out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, out);
            }
            if (padding > 0) {
                out.putNextEntry(new JarEntry("padding.bin"));
                byte[] bytes = new byte[(int) padding];
                // Random bytes barely compress, which keeps the entry close to the padding size,
                // and the fixed seed makes every jar the same. Entry headers still leave the jar
                // slightly larger than the target.
                new Random(1).nextBytes(bytes);
                ((OutputStream) out).write(bytes);
            }
        }
    }
}
