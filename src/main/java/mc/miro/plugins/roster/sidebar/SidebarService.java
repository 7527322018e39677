/*
 * Gives each online player a private scoreboard showing the "default" sidebar layout from config,
 * redrawn on a timer. update creates the board on first use and remembers the player's previous
 * scoreboard, then draws the title and up to 15 lines. Each line is a fixed, invisible entry whose
 * visible text is a team prefix, so changing the text never changes the entries. The boards map
 * also feeds the name tag service through getManagedBoards, so name tag teams land on these boards
 * too. clearForPlayer undoes this and restores the earlier board on quit, stop or disable.
 */
package mc.miro.plugins.roster.sidebar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mc.miro.plugins.roster.RosterPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class SidebarService implements Listener {
    private final RosterPlugin plugin;
    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    /**
     * Holds the scoreboard each player had before their first update, for clearForPlayer to
     * restore.
     */
    private final Map<UUID, Scoreboard> previousBoards = new HashMap<>();
    private int taskId = -1;

    public SidebarService(RosterPlugin plugin) {
        this.plugin = plugin;
        // The listener is registered once per instance, here, so quit cleanup works whether or not
        // the sidebar is enabled.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void reload() {
        stop();
        // With no sidebar config nothing is scheduled; stop has already cleared every board.
        if (plugin.getConfigManager().getSidebar() == null) return;
        if (plugin.getConfigManager().getSidebar().getBoolean("enabled", true)) {
            // The interval is at least 20 ticks: a configured 5 becomes 20.
            int interval = Math.max(20, plugin.getConfigManager().getSidebar().getInt("update-interval", 20));
            taskId = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, interval).getTaskId();
            updateAll();
        } else {
            clearAll();
        }
    }

    public void stop() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        clearAll();
    }
    
    public void clearAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            clearForPlayer(p);
        }
        // Online players were already cleared one by one; this drops any entries left for players
        // who are no longer online.
        boards.clear();
        previousBoards.clear();
    }
    
    public void clearForPlayer(Player player) {
        Scoreboard board = boards.remove(player.getUniqueId());
        Scoreboard previous = previousBoards.remove(player.getUniqueId());
        
        if (board != null) {
            Objective obj = board.getObjective("roster_sidebar");
            if (obj != null) obj.unregister();
            
            for (Team t : board.getTeams()) {
                if (t.getName().startsWith("roster_sb_")) {
                    t.unregister();
                }
            }
        }
        
        // The previous board is put back only if the player still shows ours, so a board set
        // elsewhere in the meantime is kept.
        if (board != null && player.getScoreboard().equals(board)) {
            player.setScoreboard(previous != null ? previous : Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    /**
     * Returns the map's live values view, so it reflects boards added or removed after the call.
     */
    public Iterable<Scoreboard> getManagedBoards() {
        return boards.values();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearForPlayer(event.getPlayer());
    }

    public void updateAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
    }

    private void update(Player player) {
        Scoreboard board = boards.get(player.getUniqueId());
        if (board == null) {
            // The previous scoreboard is captured only when the board is first created, so later
            // updates never overwrite it with our own board.
            previousBoards.put(player.getUniqueId(), player.getScoreboard());
            board = Bukkit.getScoreboardManager().getNewScoreboard();
            boards.put(player.getUniqueId(), board);
        }

        Objective obj = board.getObjective("roster_sidebar");
        if (obj == null) {
            obj = board.registerNewObjective("roster_sidebar", Criteria.DUMMY, Component.empty());
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        }

        String titleRaw = plugin.getConfigManager().getSidebar().getString("layouts.default.title", "Scoreboard");
        titleRaw = plugin.getPlaceholderService().preProcess(player, titleRaw);
        Component newTitle = plugin.getMessageService().parse(titleRaw, plugin.getPlaceholderService().resolve(player));
        // The title is set only when it differs from the current one.
        if (!obj.displayName().equals(newTitle)) {
            obj.displayName(newTitle);
        }

        List<String> lines = plugin.getConfigManager().getSidebar().getStringList("layouts.default.lines");
        if (lines == null) return;
        // The cap keeps scores within the 1 to 15 range that the entry codes below cover.
        if (lines.size() > 15) {
            lines = lines.subList(0, 15);
        }

        // Clear old lines that are beyond the current list size
        for (int i = lines.size() + 1; i <= 15; i++) {
            // Each slot's entry is a legacy colour code for the slot's hex digit followed by a
            // reset, e.g. slot 10 gives "§a§r". These show no text, and each one is unique.
            String entry = "§" + Integer.toHexString(i) + "§r";
            board.resetScores(entry);
        }

        int score = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            line = plugin.getPlaceholderService().preProcess(player, line);
            Component c = plugin.getMessageService().parse(line, plugin.getPlaceholderService().resolve(player));
            
            String entry = "§" + Integer.toHexString(score) + "§r";
            // Team name and entry are both derived from the score, so the entry is added only when
            // the team is created and stays paired with it after that.
            Team team = board.getTeam("roster_sb_" + score);
            if (team == null) {
                team = board.registerNewTeam("roster_sb_" + score);
                team.addEntry(entry);
            }
            
            if (!c.equals(team.prefix())) {
                team.prefix(c);
            }

            // The score is written only when it differs.
            if (obj.getScore(entry).getScore() != score) {
                obj.getScore(entry).setScore(score);
            }
            
            score--;
        }

        // The board is assigned after drawing, so the player never sees it half built.
        if (!player.getScoreboard().equals(board)) {
            player.setScoreboard(board);
        }
    }
}
