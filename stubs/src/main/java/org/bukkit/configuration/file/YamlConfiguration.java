// Stand-in for Paper's API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(final File file) {
        final YamlConfiguration configuration = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(reader) instanceof Map<?, ?> loaded) {
                configuration.root.putAll((Map<String, Object>) loaded);
            }
        } catch (IOException | RuntimeException exception) {
            // An unreadable file gives an empty configuration, as an empty one does.
        }
        return configuration;
    }
}
