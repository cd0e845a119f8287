// Stand-in for Paper's API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    YamlConfiguration(final Map<String, Object> root) {
        super(root);
    }

    // An empty or unreadable file gives an empty configuration.
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(final File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            final Object loaded = new Yaml().load(reader);
            return new YamlConfiguration(loaded instanceof Map ? (Map<String, Object>) loaded : new HashMap<>());
        } catch (IOException | RuntimeException exception) {
            return new YamlConfiguration(new HashMap<>());
        }
    }
}
