// Stand-in for Paper's org.bukkit.scoreboard.Objective: a display name, a display slot and the entries' scores.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    final Map<String, Integer> scores = new HashMap<>();
    DisplaySlot slot;
    private Component displayName;

    Objective(Scoreboard scoreboard, String name, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public void unregister() {
        scoreboard.objectives.remove(name);
    }

    public void setDisplaySlot(DisplaySlot slot) {
        // Other objectives keep this slot here; a real scoreboard holds one objective per slot.
        this.slot = slot;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
