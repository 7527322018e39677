// Stand-in for Paper's org.bukkit.scoreboard.Scoreboard: keeps its teams, objectives and scores.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Scoreboard {
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    public Team getTeam(String name) {
        return teams.get(name);
    }

    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team " + name + " already exists");
        }
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        // The criteria argument is ignored and an existing name is replaced, whereas real Bukkit
        // throws IllegalArgumentException for a duplicate objective.
        Objective objective = new Objective(this, name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    // Host's part: what a client shows of this board's sidebar, the title first, then each line by score.
    public List<Component> sidebar() {
        List<Component> shown = new ArrayList<>();
        for (Objective objective : objectives.values()) {
            if (objective.slot == DisplaySlot.SIDEBAR) {
                shown.add(objective.displayName());
                objective.scores.entrySet().stream()
                        .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()))
                        .forEach(score -> shown.add(teams.values().stream().filter(t -> t.hasEntry(score.getKey()))
                                .map(Team::prefix).findFirst().orElse(Component.text(score.getKey()))));
            }
        }
        return shown;
    }
}
