/*
 * Sends each online player a tab list header and footer, built from the tab config's "header" and
 * "footer" string lists and refreshed on a repeating timer. start schedules updateAll when the tab
 * is enabled, at an interval of no less than 20 ticks, and stop cancels it. Each line goes through
 * PlaceholderAPI pre-processing and then MiniMessage parsing with the player's resolvers, and the
 * lines are joined with newlines.
 */
package mc.miro.plugins.roster.tab;

import java.util.List;

import mc.miro.plugins.roster.RosterPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TabService {
    private final RosterPlugin plugin;
    private int taskId = -1;

    public TabService(RosterPlugin plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.getConfigManager().getTab().getBoolean("enabled", true)) return;
        int interval = Math.max(20, plugin.getConfigManager().getTab().getInt("update-interval", 20));
        // Unlike the sidebar and name tags there is no immediate pass; the first update runs after
        // 20 ticks.
        taskId = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, interval).getTaskId();
    }

    public void stop() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    public void updateAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
    }

    public void update(Player player) {
        // Both lists are fetched from the config manager on every update, per player.
        List<String> headerLines = plugin.getConfigManager().getTab().getStringList("header");
        List<String> footerLines = plugin.getConfigManager().getTab().getStringList("footer");

        Component headerComp = buildComponent(player, headerLines);
        Component footerComp = buildComponent(player, footerLines);

        player.sendPlayerListHeaderAndFooter(headerComp, footerComp);
    }

    private Component buildComponent(Player player, List<String> lines) {
        // An empty list yields an empty component, which sends a blank header or footer.
        Component finalComp = Component.empty();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            line = plugin.getPlaceholderService().preProcess(player, line);
            Component c = plugin.getMessageService().parse(line, plugin.getPlaceholderService().resolve(player));
            finalComp = finalComp.append(c);
            // Newlines go only between lines, so 3 lines get 2 newlines and no trailing blank
            // line.
            if (i < lines.size() - 1) {
                finalComp = finalComp.append(Component.newline());
            }
        }
        return finalComp;
    }
}
