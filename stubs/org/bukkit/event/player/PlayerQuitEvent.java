// Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent, fired by the stand-in Server when a player quits.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Extends no event class and has no quit message, unlike Paper's.
 */
public class PlayerQuitEvent {
    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
