/*
 * Supplies per-player text substitutions for name tags, sidebar and tab list. preProcess
 * optionally fills PlaceholderAPI percent placeholders in raw text. resolve returns MiniMessage
 * tag resolvers for built-in values and the player's group. Callers run preProcess first, then
 * pass the result together with resolve's resolvers to the message service. The PlaceholderAPI
 * switch is computed at construction and on reload from the config flag and whether that plugin is
 * enabled.
 */
package mc.miro.plugins.roster.placeholder;

import java.util.ArrayList;
import java.util.List;

import mc.miro.plugins.roster.RosterPlugin;
import mc.miro.plugins.roster.group.Group;
import mc.miro.plugins.roster.integration.papi.PAPIHook;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.entity.Player;

public class PlaceholderService {
    private final RosterPlugin plugin;
    /**
     * Cached at the last reload, so if PlaceholderAPI becomes enabled later, reload must run
     * before it is used.
     */
    private boolean papiEnabled;

    public PlaceholderService(RosterPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        this.papiEnabled = plugin.getConfigManager().getConfig().getBoolean("integrations.placeholderapi", true) &&
                plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    public TagResolver[] resolve(Player player) {
        List<TagResolver> resolvers = new ArrayList<>();
        
        // Built-in
        resolvers.add(Placeholder.unparsed("player", player.getName()));
        // Unparsed tags insert values as literal text, so a player or world name with tag-like
        // characters is not read as formatting.
        resolvers.add(Placeholder.unparsed("ping", String.valueOf(player.getPing())));
        resolvers.add(Placeholder.unparsed("online", String.valueOf(plugin.getServer().getOnlinePlayers().size())));
        // Both tag names give the same online count.
        resolvers.add(Placeholder.unparsed("online_players", String.valueOf(plugin.getServer().getOnlinePlayers().size())));
        resolvers.add(Placeholder.unparsed("max_players", String.valueOf(plugin.getServer().getMaxPlayers())));
        // One decimal place, e.g. 19.5; String.format uses the default locale, so the decimal
        // separator can be a comma.
        resolvers.add(Placeholder.unparsed("health", String.format("%.1f", player.getHealth())));
        resolvers.add(Placeholder.unparsed("world", player.getWorld().getName()));
        
        // Groups
        Group group = plugin.getGroupManager().getPlayerGroup(player);
        resolvers.add(Placeholder.unparsed("group", group.id()));
        // Group strings are parsed tags because they carry MiniMessage formatting that should
        // render, unlike the literal values above.
        resolvers.add(Placeholder.parsed("prefix", group.tabPrefix()));
        resolvers.add(Placeholder.parsed("nametag_prefix", group.nametagPrefix()));
        resolvers.add(Placeholder.parsed("nametag_color", group.nametagColor()));

        return resolvers.toArray(new TagResolver[0]);
    }

    public String preProcess(Player player, String text) {
        // The hook is skipped when disabled or when the text has no '%', since PlaceholderAPI
        // placeholders are percent-delimited.
        if (papiEnabled && text.contains("%")) {
            try {
                return PAPIHook.setPlaceholders(player, text);
            } catch (Exception e) {
                return text;
            }
        }
        return text;
    }
}
