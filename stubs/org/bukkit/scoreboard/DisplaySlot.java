// Stand-in for Paper's org.bukkit.scoreboard.DisplaySlot.
package org.bukkit.scoreboard;

/**
 * Only SIDEBAR; Paper also has PLAYER_LIST and BELOW_NAME.
 */
public enum DisplaySlot {
    SIDEBAR
}
