// Stand-in for PlaceholderAPI (not served): fills %player_name% and %player_world%, leaves other %...% as they are.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName()).replace("%player_world%", player.getWorld().getName());
    }
}
