// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: reads and writes YAML through SnakeYAML,
// with defaults that fill the missing keys once options().copyDefaults(true) is set.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration defaults;

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration configuration = new YamlConfiguration();
        try {
            configuration.load(reader);
        } catch (RuntimeException e) {
            Logger.getLogger("YamlConfiguration").severe("Cannot load configuration: " + e.getMessage());
        }
        return configuration;
    }

    /**
     * Malformed YAML throws an unchecked exception here, where real Bukkit throws the checked
     * InvalidConfigurationException.
     */
    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            load(reader);
        }
    }

    private void load(Reader reader) {
        Object data = new Yaml().load(reader);
        if (data != null && !(data instanceof Map)) {
            throw new IllegalArgumentException("Top level is not a map");
        }
        map.clear();
        if (data != null) {
            map.putAll(withStringKeys((Map<?, ?>) data));
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }

    /**
     * Defaults are read only when copyDefaults(true) copies them in; real Bukkit's get also falls
     * back to them for a missing path.
     */
    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return new Options();
    }

    public class Options {
        public Options copyDefaults(boolean copy) {
            if (copy && defaults != null) {
                fill(map, defaults.map);
            }
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    private static void fill(Map<String, Object> target, Map<String, Object> source) {
        source.forEach((key, value) -> {
            if (!target.containsKey(key)) {
                target.put(key, value);
            } else if (target.get(key) instanceof Map && value instanceof Map) {
                fill((Map<String, Object>) target.get(key), (Map<String, Object>) value);
            }
        });
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> raw) {
        Map<String, Object> converted = new LinkedHashMap<>();
        raw.forEach((key, value) -> converted.put(String.valueOf(key),
                value instanceof Map<?, ?> child ? withStringKeys(child) : value));
        return converted;
    }
}
