// Stand-in for Paper's org.bukkit.scoreboard.Team: a named set of entries with a prefix.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> entries = new HashSet<>();
    private Component prefix = Component.empty();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void unregister() {
        scoreboard.teams.remove(name);
    }

    public boolean hasEntry(String entry) {
        return entries.contains(entry);
    }

    public void addEntry(String entry) {
        // Entries may join several teams here; a real board moves an entry out of its old team.
        entries.add(entry);
    }

    public boolean removeEntry(String entry) {
        return entries.remove(entry);
    }

    public Component prefix() {
        return prefix;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }
}
