/*
 * Stand-in for the server's API: the whole of a YAML configuration file, with defaults that a
 * save can copy into it.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final Options options = new Options();
    private ConfigurationSection defaults;

    /** Reads YAML text; an empty text gives an empty configuration. */
    public FileConfiguration(Reader reader) {
        super("", Objects.requireNonNullElse(new Yaml().<Map<?, ?>>load(reader), Map.of()));
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return options;
    }

    /**
     * Writes block-style YAML. With copyDefaults on, the keys of the defaults that this file lacks
     * are written too, at any depth.
     */
    public void save(File file) throws IOException {
        Map<String, Object> map = toMap();
        if (options.copyDefaults && defaults != null) addMissing(map, defaults.toMap());
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(dumperOptions).dump(map, writer);
        }
    }

    @SuppressWarnings("unchecked")
    private static void addMissing(Map<String, Object> map, Map<String, Object> defaults) {
        defaults.forEach((key, value) -> {
            if (!map.containsKey(key)) {
                map.put(key, value);
            } else if (map.get(key) instanceof Map && value instanceof Map) {
                addMissing((Map<String, Object>) map.get(key), (Map<String, Object>) value);
            }
        });
    }

    public static class Options {

        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
