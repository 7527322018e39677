/*
 * Loads the plugin's YAML files from its data folder, copying each bundled file out of the jar
 * when it is absent and merging missing default keys back into the copy on disk. load() runs its
 * steps in a fixed order: the seven main files, then extraction of every bundled language file,
 * then the messages for the language named in config.yml, then validation. Validation may
 * overwrite bad values in memory. A failing file does not throw: it clears one shared success flag
 * and keeps the object from the previous load, so a broken reload leaves the old settings active.
 * The getters return whatever the last load left.
 */
package mc.miro.plugins.roster.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import mc.miro.plugins.roster.RosterPlugin;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final RosterPlugin plugin;
    
    private FileConfiguration config;
    private FileConfiguration commands;
    private FileConfiguration groups;
    private FileConfiguration tab;
    private FileConfiguration sidebar;
    private FileConfiguration nametags;
    private FileConfiguration branding;
    private FileConfiguration messages;

    /**
     * Codes accepted for settings.language. The check is case-sensitive, and any other value is
     * replaced by en during validation.
     */
    private static final Set<String> SUPPORTED_LANGUAGES =
            Set.of("en", "pl", "es", "de", "fr", "ru", "zh", "ja");

    /**
     * Message files copied from the jar on each load when absent. This list is separate from
     * SUPPORTED_LANGUAGES, so a code added to only one of the two is either accepted without a
     * file being copied, or copied but rejected.
     */
    private static final List<String> LANGUAGE_FILES =
            List.of("en", "pl", "es", "de", "fr", "ru", "zh", "ja");

    /**
     * Set to true at the start of each load and cleared by any loadSafe failure, so it reports
     * whether every file of the last load read cleanly.
     */
    private boolean lastLoadSuccessful = true;

    public ConfigManager(RosterPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean load() {
        // Reset first so that a failure from an earlier load does not carry over.
        lastLoadSuccessful = true;

        // Each previous object is passed as the fallback. On the first load it is null, so a
        // failure yields an empty configuration instead.
        config = loadSafe("config.yml", config);
        commands = loadSafe("commands.yml", commands);
        groups = loadSafe("groups.yml", groups);
        tab = loadSafe("tab.yml", tab);
        sidebar = loadSafe("sidebar.yml", sidebar);
        nametags = loadSafe("nametags.yml", nametags);
        branding = loadSafe("branding.yml", branding);

        // Extracts every bundled language, not just the selected one, so all of them exist on disk
        // after the first load.
        ensureLanguageFiles();

        // The language is read before validation. An unsupported code is therefore first tried as
        // a file name and falls back to en in loadMessages, and only then does validation rewrite
        // the setting to en in memory.
        String lang = config != null ? config.getString("settings.language", "en") : "en";
        messages = loadMessages(lang);

        // Validation does not affect the returned flag. It only logs warnings or sets values in
        // memory.
        validateLoadedConfigs();
        return lastLoadSuccessful;
    }

    /**
     * Returns the parsed file and never returns null. On any failure it logs, clears
     * lastLoadSuccessful and returns the fallback, or an empty YamlConfiguration when the fallback
     * is null.
     */
    private FileConfiguration loadSafe(String fileName, FileConfiguration fallback) {
        try {
            File file = new File(plugin.getDataFolder(), fileName);

            if (!file.exists()) {
                File parent = file.getParentFile();

                // Creates folders for nested names such as messages/en.yml before the resource is
                // written.
                if (parent != null) {
                    parent.mkdirs();
                }

                // The stream is opened only to test that the resource exists. A missing resource
                // also counts as a failed load.
                try (InputStream resource = plugin.getResource(fileName)) {
                    if (resource == null) {
                        lastLoadSuccessful = false;
                        return fallback != null ? fallback : new YamlConfiguration();
                    }

                    plugin.saveResource(fileName, false);
                }
            }

            YamlConfiguration newConfig = new YamlConfiguration();
            // Throws on a YAML syntax error, which lands in the catch and keeps the fallback.
            newConfig.load(file);

            // Opened again on every load, because the earlier stream exists only when the file was
            // missing and is already closed.
            try (InputStream resource = plugin.getResource(fileName)) {
                if (resource == null) {
                    return newConfig;
                }

                YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                        new InputStreamReader(resource, StandardCharsets.UTF_8)
                );

                // With copyDefaults, keys present in the bundled file but absent on disk are
                // included when saving, while values already on disk are kept. The file is
                // rewritten on every load, even when no key was missing.
                newConfig.setDefaults(defaults);
                newConfig.options().copyDefaults(true);
                newConfig.save(file);
            }

            return newConfig;
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to load " + fileName + ": " + e.getMessage());
            plugin.getLogger().severe("Using fallback configuration in memory.");
            lastLoadSuccessful = false;

            if (fallback == null) {
                return new YamlConfiguration();
            }

            return fallback;
        }
    }

    /**
     * Copies each bundled message file that is not yet on disk. Unlike loadSafe, it skips a
     * missing resource silently and only logs a warning on errors, so it never touches
     * lastLoadSuccessful.
     */
    private void ensureLanguageFiles() {
        File messagesDir = new File(plugin.getDataFolder(), "messages");

        // Stops when the folder is absent and cannot be created, since no file could be written
        // into it.
        if (!messagesDir.exists() && !messagesDir.mkdirs()) {
            plugin.getLogger().warning("Could not create messages directory.");
            return;
        }

        for (String language : LANGUAGE_FILES) {
            String resourcePath = "messages/" + language + ".yml";
            File target = new File(plugin.getDataFolder(), resourcePath);

            // Existing files are left untouched, so edits to them survive reloads.
            if (target.exists()) {
                continue;
            }

            try (InputStream resource = plugin.getResource(resourcePath)) {
                if (resource != null) {
                    plugin.saveResource(resourcePath, false);
                }
            } catch (Exception e) {
                plugin.getLogger().warning(
                        "Could not save " + resourcePath + ": " + e.getMessage()
                );
            }
        }
    }

    /**
     * Treats a configuration with no top-level keys as missing. Example: settings.language is xx
     * and there is no xx file, so loadSafe returns the previous messages. If those are non-empty
     * they are kept as they are; on the first load the result is empty, so en.yml is loaded
     * instead.
     */
    private FileConfiguration loadMessages(String lang) {
        FileConfiguration loaded = loadSafe("messages/" + lang + ".yml", messages);

        if (loaded != null && !loaded.getKeys(false).isEmpty()) {
            return loaded;
        }

        if (!"en".equalsIgnoreCase(lang)) {
            plugin.getLogger().warning(
                    "Language '" + lang + "' not found. Falling back to en."
            );

            // lastLoadSuccessful stays false from the failed attempt even when en loads.
            return loadSafe("messages/en.yml", messages);
        }

        // For en itself an empty result is returned as it is, since there is nothing further to
        // fall back to.
        return loaded;
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getCommands() {
        return commands;
    }

    public FileConfiguration getGroups() {
        return groups;
    }

    public FileConfiguration getTab() {
        return tab;
    }

    public FileConfiguration getSidebar() {
        return sidebar;
    }

    public FileConfiguration getNametags() {
        return nametags;
    }

    public FileConfiguration getBranding() {
        return branding;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public boolean wasLastLoadSuccessful() {
        return lastLoadSuccessful;
    }

    /**
     * Bad language and interval values are overwritten in memory only. A sidebar over 15 lines or
     * a missing default group only logs a warning.
     */
    private void validateLoadedConfigs() {
        if (config != null) {
            validateLanguage(config, "settings.language", "en");
        }

        if (tab != null) {
            // The minimum and the default are both 20, so a value of 5 or a text value becomes 20.
            validateMinimumInt(tab, "update-interval", 20, 20);
        }

        if (sidebar != null) {
            validateMinimumInt(sidebar, "update-interval", 20, 20);
            
            // An absent list reads as empty and passes.
            List<String> lines = sidebar.getStringList("layouts.default.lines");
            
            if (lines.size() > 15) {
                plugin.getLogger().warning(
                        "Invalid value at layouts.default.lines: expected at most 15 lines, got "
                                + lines.size() + ". Extra lines will be ignored."
                );
            }
        }

        if (groups != null && groups.getConfigurationSection("groups.default") == null) {
            plugin.getLogger().warning(
                    "Invalid value at groups.default: expected default group section, got missing. "
                            + "Runtime fallback group will be used."
            );
        }
    }

    private void validateLanguage(
            FileConfiguration configuration,
            String path,
            String fallback
    ) {
        // A missing key reads as the fallback and passes. Because contains is case-sensitive, EN
        // is rejected and replaced.
        String value = configuration.getString(path, fallback);

        if (!SUPPORTED_LANGUAGES.contains(value)) {
            useDefault(configuration, path, "supported language code", value, fallback);
        }
    }

    private void validateMinimumInt(
            FileConfiguration configuration,
            String path,
            int minimum,
            int fallback
    ) {
        // A missing key, a non-number or a number below the minimum all receive the default.
        // getInt truncates, so 19.9 reads as 19 and is replaced.
        Object value = configuration.get(path);

        if (!(value instanceof Number) || configuration.getInt(path) < minimum) {
            useDefault(configuration, path, "integer >= " + minimum, value, fallback);
        }
    }

    private void useDefault(
            FileConfiguration configuration,
            String path,
            String expected,
            Object actual,
            Object fallback
    ) {
        plugin.getLogger().warning(
                "Invalid value at " + path
                        + ": expected " + expected
                        + ", got " + actual
                        + ". Using default: " + fallback + "."
        );

        // Only the in-memory configuration changes. Nothing here saves it, so the file on disk
        // keeps the old value.
        configuration.set(path, fallback);
    }
}
