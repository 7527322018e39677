/*
 * Keeps each online player's name tag prefix in step with their group by putting them in one team
 * per group, on the main scoreboard and on every board the sidebar service manages. reload cancels
 * any running timer and strips all "roster_nt_" teams. When the nametags config is enabled, it
 * then registers the quit listener once, schedules updateAll every 40 ticks after a 20-tick delay,
 * and runs one pass at once. Teams are found by their "roster_nt_" name prefix, so clearing and
 * quit cleanup work on any board without tracking which teams were made.
 */
package mc.miro.plugins.roster.nametag;

import mc.miro.plugins.roster.RosterPlugin;
import mc.miro.plugins.roster.group.Group;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class NametagService implements Listener {
    private final RosterPlugin plugin;
    private int taskId = -1;
    /**
     * Set after the first registration, so that repeated reload calls register this listener at
     * most once.
     */
    private boolean registered = false;

    public NametagService(RosterPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        stop();
        if (plugin.getConfigManager().getNametags().getBoolean("enabled", true)) {
            if (!registered) {
                Bukkit.getPluginManager().registerEvents(this, plugin);
                registered = true;
            }
            // The id is kept so stop can cancel this exact task; -1 means no task is running.
            taskId = Bukkit.getScheduler().runTaskTimer(plugin, this::updateAll, 20L, 40L).getTaskId();
            updateAll(); // Initial apply
        }
    }

    public void stop() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        // Runs even when no task was running, so reloading with nametags disabled still removes
        // teams left from an earlier run.
        clearAll();
    }

    public void clearAll() {
        clearBoard(Bukkit.getScoreboardManager().getMainScoreboard());
        // With no sidebar service only the main scoreboard is touched; the same guard appears in
        // every loop over managed boards.
        if (plugin.getSidebarService() != null) {
            for (Scoreboard sb : plugin.getSidebarService().getManagedBoards()) {
                clearBoard(sb);
            }
        }
    }

    private void clearBoard(Scoreboard scoreboard) {
        for (Team t : scoreboard.getTeams()) {
            if (t.getName().startsWith("roster_nt_")) {
                t.unregister();
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the player's entry is removed from each board; the teams stay for the players still
        // online.
        removeFromBoard(Bukkit.getScoreboardManager().getMainScoreboard(), event.getPlayer());
        if (plugin.getSidebarService() != null) {
            for (Scoreboard sb : plugin.getSidebarService().getManagedBoards()) {
                removeFromBoard(sb, event.getPlayer());
            }
        }
    }
    
    private void removeFromBoard(Scoreboard scoreboard, Player player) {
        for (Team t : scoreboard.getTeams()) {
            if (t.getName().startsWith("roster_nt_") && t.hasEntry(player.getName())) {
                t.removeEntry(player.getName());
            }
        }
    }

    public void updateAll() {
        updateBoard(Bukkit.getScoreboardManager().getMainScoreboard());
        if (plugin.getSidebarService() != null) {
            for (Scoreboard sb : plugin.getSidebarService().getManagedBoards()) {
                updateBoard(sb);
            }
        }
    }

    private void updateBoard(Scoreboard scoreboard) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Group group = plugin.getGroupManager().getPlayerGroup(player);
            
            // Turns priority into a 4-digit key that sorts higher priorities first: priority 100
            // gives "0900" and priority 10 gives "0990", so "roster_nt_0900_..." orders before
            // "roster_nt_0990_...".
            String sort = String.format("%04d", 1000 - group.priority());
            String teamName = "roster_nt_" + sort + "_" + group.id();
            // The fixed part "roster_nt_" plus the key and underscore takes 15 characters, so only
            // the first 17 characters of a group id survive the cut to 32.
            if (teamName.length() > 32) {
                teamName = teamName.substring(0, 32);
            }
            
            Team team = scoreboard.getTeam(teamName);
            if (team == null) {
                team = scoreboard.registerNewTeam(teamName);
            }

            // Removes the player from every roster team on this board before adding, so a player
            // whose group changed is not left in the old group's team.
            removeFromBoard(scoreboard, player);

            // PlaceholderAPI values are filled in first; the result is then parsed with the
            // player's MiniMessage resolvers.
            String prefixRaw = plugin.getPlaceholderService().preProcess(player, group.nametagPrefix());
            team.prefix(plugin.getMessageService().parse(prefixRaw, plugin.getPlaceholderService().resolve(player)));

            team.addEntry(player.getName());
        }
    }
}
