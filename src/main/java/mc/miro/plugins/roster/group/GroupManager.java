/*
 * Builds groups from the groups section of groups.yml and picks one group for each player. When
 * the LuckPerms hook is active and the player's primary group matches a configured group, that
 * group wins. Otherwise the player gets the highest-priority group for which they hold
 * roster.group.<id>. reload reads both config.yml and groups.yml, so the config manager must have
 * loaded first, and the constructor runs reload once.
 */
package mc.miro.plugins.roster.group;

import java.util.HashMap;
import java.util.Map;

import mc.miro.plugins.roster.RosterPlugin;
import mc.miro.plugins.roster.integration.luckperms.LuckPermsHook;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class GroupManager {

    private final RosterPlugin plugin;
    /**
     * Keyed by the section key, which is also the group id and the permission suffix.
     */
    private final Map<String, Group> groups = new HashMap<>();
    private LuckPermsHook luckPermsHook;

    public GroupManager(RosterPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        groups.clear();
        // Cleared first so that a reload with LuckPerms disabled stops using the old hook.
        luckPermsHook = null;
        
        if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms") && plugin.getConfigManager().getConfig().getBoolean("integrations.luckperms", true)) {
            try {
                // If construction fails the hook stays null, and resolution uses permissions only.
                luckPermsHook = new LuckPermsHook();
                plugin.getLogger().info("Hooked into LuckPerms for primary group resolution.");
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to hook into LuckPerms.");
            }
        }

        ConfigurationSection section = plugin.getConfigManager().getGroups().getConfigurationSection("groups");
        // Without a groups section the map stays empty, and getPlayerGroup returns the built-in
        // default.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            int priority = section.getInt(key + ".priority", 1);
            String tabPrefix = section.getString(key + ".tab-prefix", "");
            String nametagPrefix = section.getString(key + ".nametag-prefix", "");
            String nametagColor = section.getString(key + ".nametag-color", "<white>");
            groups.put(key, new Group(key, priority, tabPrefix, nametagPrefix, nametagColor));
        }
    }

    public Group getPlayerGroup(Player player) {
        if (luckPermsHook != null) {
            String primary = luckPermsHook.getPrimaryGroup(player);
            if (groups.containsKey(primary)) {
                return groups.get(primary);
            }
        }
        
        // Starts from the configured default group, and -1 lets any permitted group with priority
        // 0 or more replace it. Example: permissions for vip (5) and mod (10) give mod. With equal
        // priorities, whichever the map yields first is kept.
        Group highest = groups.get("default");
        int highestPriority = -1;

        for (Group group : groups.values()) {
            if (player.hasPermission("roster.group." + group.id())) {
                if (group.priority() > highestPriority) {
                    highestPriority = group.priority();
                    highest = group;
                }
            }
        }
        // Built-in group used when there is no configured default and no match.
        return highest != null ? highest : new Group("default", 1, "", "", "<white>");
    }
}
