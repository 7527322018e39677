// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: the base class the stand-in Server loads from plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;

    public void init(Server server, File dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void saveResource(String name, boolean replace) {
        File target = new File(dataFolder, name);
        // When the file already exists, this returns silently, whereas real Bukkit logs a warning
        // first.
        if (target.exists() && !replace) {
            return;
        }
        try (InputStream resource = getResource(name)) {
            if (resource == null) {
                throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
            }
            target.getParentFile().mkdirs();
            Files.copy(resource, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
