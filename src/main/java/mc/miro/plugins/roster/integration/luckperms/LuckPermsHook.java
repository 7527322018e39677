/*
 * Reads a player's primary group from LuckPerms, whose API is fetched once at construction and
 * throws there if LuckPerms is not loaded; a user not held in memory gives null.
 */
package mc.miro.plugins.roster.integration.luckperms;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.entity.Player;

public class LuckPermsHook {
    private final LuckPerms luckPerms;

    public LuckPermsHook() {
        this.luckPerms = LuckPermsProvider.get();
    }

    public String getPrimaryGroup(Player player) {
        User user = luckPerms.getUserManager().getUser(player.getUniqueId());
        return user != null ? user.getPrimaryGroup() : null;
    }
}
