/*
 * Stand-in for the server's API: a section of a configuration, its keys in the file's order and
 * its paths dotted ("a.b.c").
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A section named by its last key, holding a map as YAML reads it; nested maps become sections. */
    public ConfigurationSection(String name, Map<?, ?> map) {
        this.name = name;
        map.forEach((key, value) -> set(String.valueOf(key), value));
    }

    public String getName() {
        return name;
    }

    /** The keys of this section itself, in order; a deep listing is not modelled. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    /** The value at a dotted path, or null. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection child ? child.get(path.substring(dot + 1)) : null;
    }

    /**
     * Sets the value at a dotted path, making the sections on the way. Null removes the key; a
     * section or a map is stored as a new section with a copy of its contents.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (value != null && !(values.get(key) instanceof ConfigurationSection)) values.put(key, new ConfigurationSection(key, Map.of()));
            if (values.get(key) instanceof ConfigurationSection child) child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else {
            Object copy = value instanceof ConfigurationSection section ? section.toMap() : value;
            values.put(path, copy instanceof Map<?, ?> map ? new ConfigurationSection(path, map) : copy);
        }
    }

    /** Null for a missing path or a plain value. */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** The contents as plain maps, as YAML writes them. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
