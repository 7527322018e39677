// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    protected ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * A missing path gives null with no default lookup, unlike real Bukkit sections, which fall
     * back to their defaults.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? null : child.get(path.substring(dot + 1));
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value == null ? fallback : String.valueOf(value);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> child ? new ConfigurationSection((Map<String, Object>) child) : null;
    }

    // Only this section's own keys: Roster never asks for deep ones.
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            // A null value stays stored under its key, so getKeys still lists it; real Bukkit
            // removes the key instead.
            map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        if (!(map.get(head) instanceof Map)) {
            map.put(head, new LinkedHashMap<String, Object>());
        }
        getConfigurationSection(head).set(path.substring(dot + 1), value);
    }
}
