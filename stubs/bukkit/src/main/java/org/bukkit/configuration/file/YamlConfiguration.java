/* Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration, through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; a missing or unreadable file gives an empty configuration, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration conf = new YamlConfiguration();
        try {
            // Malformed YAML throws out of here, whereas Bukkit logs it and returns an empty
            // configuration.
            Object values = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (values instanceof Map<?, ?> map) {
                map.forEach((key, value) -> conf.set(String.valueOf(key), value));
            }
        } catch (IOException ex) {
            System.err.println("Cannot load " + file + ": " + ex);
        }
        return conf;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap());
    }
}
