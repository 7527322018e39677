// The example: plays the Paper server with the stand-in in stubs/, loads Roster from plugin.yml into run/,
// joins players (name:permission,permission), prints what each of them sees and the replies to /roster.
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class Example {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"));
        JavaPlugin roster = server.load();
        roster.onEnable();

        List<Player> players = new ArrayList<>();
        for (String arg : args.length > 0 ? args : new String[] {"Alice:roster.group.vip", "Bob"}) {
            String[] parts = arg.split(":", 2);
            players.add(server.join(parts[0], parts.length > 1 ? parts[1].split(",") : new String[0]));
        }
        Player first = players.get(0);
        Scoreboard before = first.getScoreboard();
        server.tick(40);

        for (Player player : players) {
            System.out.println("== " + player.getName());
            System.out.println("tab header:\n" + show(player.getHeader()));
            System.out.println("tab footer:\n" + show(player.getFooter()));
            List<Component> sidebar = player.getScoreboard().sidebar();
            for (int i = 0; i < sidebar.size(); i++) {
                System.out.println((i == 0 ? "sidebar title: " : "sidebar line: ") + show(sidebar.get(i)));
            }
            for (Team team : server.getScoreboardManager().getMainScoreboard().getTeams()) {
                if (team.hasEntry(player.getName())) {
                    System.out.println("nametag team: " + team.getName() + ", prefix: " + show(team.prefix()));
                }
            }
        }

        reply(server, server.getConsole(), "roster reload");
        reply(server, first, "roster reload");
        reply(server, server.getConsole(), "roster");

        server.quit(first);
        System.out.println("== " + first.getName() + " quits; old scoreboard back: " + (first.getScoreboard() == before));
        roster.onDisable();
    }

    private static void reply(Server server, CommandSender sender, String line) {
        server.dispatch(sender, line);
        List<Component> messages = sender.getMessages();
        System.out.println("/" + line + " by " + sender.getName() + ": " + show(messages.get(messages.size() - 1)));
    }

    private static String show(Component component) {
        return component == null ? "(none)" : LEGACY.serialize(component);
    }
}
