/*
 * Hands text to PlaceholderAPI to fill in placeholders for the given player.
 */
package mc.miro.plugins.roster.integration.papi;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PAPIHook {
    public static String setPlaceholders(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
