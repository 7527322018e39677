// Stand-in for the Paper server (org.bukkit.Server) and the host around it, not the real server: it loads
// a plug-in from plugin.yml into plugins/<name>, lets players join and quit, advances ticks and dispatches commands.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final List<Player> players = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public JavaPlugin load() throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name);
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            for (String label : declared.getKeys(false)) {
                commands.put(label, plugin);
            }
        }
        return plugin;
    }

    public Player join(String name, String... permissions) {
        Player player = new Player(name, scoreboardManager.getMainScoreboard(), permissions);
        players.add(player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        JavaPlugin plugin = commands.get(words[0]);
        return plugin != null && plugin.onCommand(sender, new Command(), words[0],
                Arrays.copyOfRange(words, 1, words.length));
    }

    public CommandSender getConsole() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /**
     * Fixed at 20 here, whereas a real server reports the player limit it was configured with.
     */
    public int getMaxPlayers() {
        return 20;
    }
}
