// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: a configuration that lives in a file.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

/**
 * No load or save here, unlike Paper's, which declares both for files.
 */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }
}
