/*
 * Drives the whole plugin through the test Server. Each test gets a fresh server on a temporary
 * folder, with the plugin loaded but not enabled. A test writes any YAML it needs into the data
 * folder, then calls onEnable or dispatches /roster reload. Time passes only through tick, so
 * repeating tasks such as the tab and sidebar refresh run there, and players come and go through
 * join and quit. Results are read back as ampersand legacy text, so colours appear as codes like
 * &9 and &c.
 */
package mc.miro.plugins.roster;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.LuckPermsPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RosterPluginTest {
    /**
     * Replies are compared through reply(). &9[Roster] is the prefix in the default branding
     * colour, which brandingYmlColoursThePrefix turns into &c.
     */
    private static final String RELOADED = "&9[Roster] &aRoster reloaded.";
    private static final String FAILED = "&9[Roster] &cReload failed: a file could not be read, see the console.";
    private static final String NO_PERMISSION = "&9[Roster] &cYou do not have permission to do that.";
    private static final String USAGE = "&9[Roster] &7Usage: &f/roster reload";
    /**
     * JUnit gives each test an empty folder. The plugin's data folder lies inside it at
     * plugins/Roster, as the config.yml check reads.
     */
    @TempDir
    File folder;
    private Server server;
    private RosterPlugin roster;
    private Scoreboard main;

    /**
     * Runs before every test, so no state carries between tests. The plugin is only loaded here,
     * which leaves each test free to write files before onEnable. main is kept to check by
     * identity which board a player is shown.
     */
    @BeforeEach
    void load() throws ReflectiveOperationException {
        server = new Server(folder);
        roster = (RosterPlugin) server.load();
        main = server.getScoreboardManager().getMainScoreboard();
    }

    /**
     * Paths are relative to the data folder, and parent folders such as messages/ are created. An
     * existing file is overwritten, which is how tests change a file before a reload.
     */
    private void write(String file, String yaml) throws IOException {
        Path path = roster.getDataFolder().toPath().resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, yaml);
    }

    /**
     * Serializes with & codes, so <red> becomes &c. Multi-line lists come out joined by a newline,
     * as the footer check shows.
     */
    private static String text(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    /**
     * Returns the newest message the sender has, so earlier output does not matter. A sender with
     * no messages makes get(-1) throw.
     */
    private String reply(CommandSender sender, String line) {
        server.dispatch(sender, line);
        List<Component> messages = sender.getMessages();
        return text(messages.get(messages.size() - 1));
    }

    /**
     * Forty ticks let the repeating tasks run. After onDisable, Alice's board and the main teams
     * are restored. A player joining later gets no header, no own board and no team even after 60
     * ticks, so nothing the plugin started keeps acting.
     */
    @Test
    void enableStartsEveryServiceAndDisableUndoesIt() {
        roster.onEnable();
        Player alice = server.join("Alice");
        server.tick(40);
        assertNotNull(alice.getHeader());
        assertNotSame(main, alice.getScoreboard());
        assertTrue(main.getTeam("roster_nt_1000_default").hasEntry("Alice"));

        roster.onDisable();
        assertSame(main, alice.getScoreboard());
        assertTrue(main.getTeams().isEmpty());
        Player late = server.join("Late");
        server.tick(60);
        assertNull(late.getHeader());
        assertSame(main, late.getScoreboard());
        assertTrue(main.getTeams().isEmpty());
    }

    /**
     * Only settings.language is written, yet every default file appears. config.yml is rewritten
     * with the missing integrations.placeholderapi key added.
     */
    @Test
    void defaultFilesAreWrittenAndMissingKeysFilled() throws IOException {
        write("config.yml", "settings:\n  language: en\n");
        roster.onEnable();
        for (String file : List.of("commands.yml", "groups.yml", "tab.yml", "sidebar.yml",
                "nametags.yml", "branding.yml", "messages/en.yml", "messages/pl.yml", "messages/es.yml",
                "messages/de.yml", "messages/fr.yml", "messages/ru.yml", "messages/zh.yml", "messages/ja.yml")) {
            assertTrue(new File(roster.getDataFolder(), file).isFile(), file);
        }
        assertTrue(Files.readString(folder.toPath().resolve("plugins/Roster/config.yml")).contains("placeholderapi: true"));
    }

    /**
     * An unknown language and an update interval of 5 are not kept: after enable they read back as
     * en and 20.
     */
    @Test
    void badValuesAreReplaced() throws IOException {
        write("config.yml", "settings:\n  language: xx\n");
        write("tab.yml", "update-interval: 5\n");
        roster.onEnable();
        assertEquals("en", roster.getConfigManager().getConfig().getString("settings.language"));
        assertEquals(20, roster.getConfigManager().getTab().getInt("update-interval"));
    }

    /**
     * An unclosed flow list makes sidebar.yml unparsable, so the load is flagged unsuccessful. The
     * sidebar still shows, from built-in defaults, the title Scoreboard with no lines.
     */
    @Test
    void unreadableFileIsReportedAndTheCodeDefaultsServe() throws IOException {
        write("sidebar.yml", "layouts: [unclosed\n");
        roster.onEnable();
        assertFalse(roster.getConfigManager().wasLastLoadSuccessful());
        Player alice = server.join("Alice");
        server.tick(20);
        assertEquals(List.of(Component.text("Scoreboard")), alice.getScoreboard().sidebar());
    }

    /**
     * The first refresh lands within 20 ticks. Clearing the header by hand then shows the 40-tick
     * period: it is still null 39 ticks later and back one tick after. <world> and <max_players>
     * give world and 20 here, and footer lines join with a newline.
     */
    @Test
    void tabListShowsHeaderAndFooterEveryInterval() throws IOException {
        write("tab.yml", "update-interval: 40\nheader: ['<red>Hi <player>']\nfooter: ['in <world>', 'of <max_players>']\n");
        roster.onEnable();
        Player alice = server.join("Alice");
        server.tick(20);
        assertEquals("&cHi Alice", text(alice.getHeader()));
        assertEquals("in world\nof 20", text(alice.getFooter()));
        alice.sendPlayerListHeaderAndFooter(null, null);
        server.tick(39);
        assertNull(alice.getHeader());
        server.tick(1);
        assertNotNull(alice.getHeader());
    }

    @Test
    void sidebarShowsTitleAndAtMostFifteenLinesRefreshedUntilQuit() throws IOException {
        StringBuilder lines = new StringBuilder("      - '<online> online'\n");
        for (int i = 2; i <= 17; i++) {
            lines.append("      - 'line ").append(i).append("'\n");
        }
        write("sidebar.yml", "layouts:\n  default:\n    title: '<primary><player>'\n    lines:\n" + lines);
        roster.onEnable();
        Player alice = server.join("Alice");
        Scoreboard before = alice.getScoreboard();
        server.tick(20);
        List<Component> sidebar = alice.getScoreboard().sidebar();
        assertEquals(16, sidebar.size());
        assertEquals("&9Alice", text(sidebar.get(0)));
        assertEquals("1 online", text(sidebar.get(1)));
        assertEquals("line 15", text(sidebar.get(15)));

        server.join("Bob");
        server.tick(20);
        assertEquals("2 online", text(alice.getScoreboard().sidebar().get(1)));
        server.quit(alice);
        assertSame(before, alice.getScoreboard());
    }

    /**
     * Turning the sidebar off by reload takes effect within 40 ticks: Alice's own board is dropped
     * and she sees the main scoreboard again.
     */
    @Test
    void disabledSidebarGivesTheOldScoreboardBack() throws IOException {
        roster.onEnable();
        Player alice = server.join("Alice");
        server.tick(20);
        write("sidebar.yml", "enabled: false\n");
        server.dispatch(server.getConsole(), "roster reload");
        server.tick(40);
        assertSame(main, alice.getScoreboard());
    }

    /**
     * Teams are named roster_nt_ plus a four-digit number and the group id (vip gets 0990, default
     * 1000). They exist on the main board and on each player's own board, so Bob's sidebar board
     * also tags Alice. Quitting removes her from both.
     */
    @Test
    void nametagTeamsFollowTheGroupOnEveryBoardUntilQuit() {
        roster.onEnable();
        Player alice = server.join("Alice", "roster.group.vip");
        Player bob = server.join("Bob");
        server.tick(20);
        Team vip = main.getTeam("roster_nt_0990_vip");
        assertTrue(vip.hasEntry("Alice"));
        assertEquals("&6[VIP] ", text(vip.prefix()));
        assertTrue(main.getTeam("roster_nt_1000_default").hasEntry("Bob"));
        assertTrue(bob.getScoreboard().getTeam("roster_nt_0990_vip").hasEntry("Alice"));

        server.quit(alice);
        assertFalse(vip.hasEntry("Alice"));
        assertFalse(bob.getScoreboard().getTeam("roster_nt_0990_vip").hasEntry("Alice"));
    }

    /**
     * Holding both group permissions, Alice gets admin, the higher priority; Bob, with none, falls
     * back to default.
     */
    @Test
    void groupIsTheHighestPriorityPermittedElseDefault() {
        roster.onEnable();
        Player alice = server.join("Alice", "roster.group.vip", "roster.group.admin");
        assertEquals("admin", roster.getGroupManager().getPlayerGroup(alice).id());
        assertEquals("default", roster.getGroupManager().getPlayerGroup(server.join("Bob")).id());
    }

    /**
     * LuckPerms must be running before onEnable. Alice's primary group vip exists in groups.yml
     * and wins without any permission. Bob's builder does not, so his roster.group.admin
     * permission decides.
     */
    @Test
    void luckPermsPrimaryGroupWinsOnlyWhenGroupsYmlHasIt() throws ReflectiveOperationException {
        LuckPermsPlugin.start(server, Map.of("Alice", "vip", "Bob", "builder"));
        roster.onEnable();
        Player alice = server.join("Alice");
        Player bob = server.join("Bob", "roster.group.admin");
        assertEquals("vip", roster.getGroupManager().getPlayerGroup(alice).id());
        assertEquals("admin", roster.getGroupManager().getPlayerGroup(bob).id());
    }

    /**
     * {player} and the <...> spellings are both filled, with <prefix> giving the group's coloured
     * prefix. With PlaceholderAPI marked enabled, %player_name% is resolved, while %server_tps%
     * comes back as written.
     */
    @Test
    void placeholdersFillBothSpellingsAndPlaceholderApis() throws IOException {
        server.getPluginManager().markEnabled("PlaceholderAPI");
        write("tab.yml", "header: ['{player} <group> <prefix>%player_name% %server_tps%']\n");
        roster.onEnable();
        Player alice = server.join("Alice", "roster.group.vip");
        server.tick(20);
        assertEquals("Alice vip &6[VIP] Alice %server_tps%", text(alice.getHeader()));
    }

    /**
     * With integrations.placeholderapi false, PlaceholderAPI is not used even though it is
     * enabled, so the %...% text stays.
     */
    @Test
    void placeholderApiSwitchedOffLeavesItsPlaceholders() throws IOException {
        server.getPluginManager().markEnabled("PlaceholderAPI");
        write("config.yml", "integrations:\n  placeholderapi: false\n");
        write("tab.yml", "header: ['%player_name%']\n");
        roster.onEnable();
        Player alice = server.join("Alice");
        server.tick(20);
        assertEquals("%player_name%", text(alice.getHeader()));
    }

    /**
     * One reload applies three files. The sidebar shows Alice in staff at once, without a tick,
     * while the new tab header shows only after the next tab refresh.
     */
    @Test
    void reloadAnswersSuccessAndShowsTheChangedFiles() throws IOException {
        roster.onEnable();
        Player alice = server.join("Alice", "roster.group.staff");
        server.tick(20);
        write("sidebar.yml", "layouts:\n  default:\n    lines: ['<player> in <group>']\n");
        write("groups.yml", "groups:\n  staff:\n    priority: 50\n");
        write("tab.yml", "header: ['changed']\n");
        assertEquals(RELOADED, reply(server.getConsole(), "roster reload"));
        assertEquals("Alice in staff", text(alice.getScoreboard().sidebar().get(1)));
        server.tick(20);
        assertEquals("changed", text(alice.getHeader()));
    }

    /**
     * Without the permission, Alice is refused. Once commands.yml names staff.reload and the
     * console reloads, Bob's roster.reload no longer counts and Carol's staff.reload does.
     */
    @Test
    void reloadNeedsThePermissionThatCommandsYmlNames() throws IOException {
        roster.onEnable();
        assertEquals(NO_PERMISSION, reply(server.join("Alice"), "roster reload"));
        write("commands.yml", "permissions:\n  reload: staff.reload\n");
        server.dispatch(server.getConsole(), "roster reload");
        assertEquals(NO_PERMISSION, reply(server.join("Bob", "roster.reload"), "roster reload"));
        assertEquals(RELOADED, reply(server.join("Carol", "staff.reload"), "roster reload"));
    }

    /**
     * Both a bare /roster and an unknown subcommand get the usage line.
     */
    @Test
    void rosterWithoutOrWithAnUnknownArgumentAnswersUsage() {
        roster.onEnable();
        assertEquals(USAGE, reply(server.getConsole(), "roster"));
        assertEquals(USAGE, reply(server.getConsole(), "roster foo"));
    }

    /**
     * At start an unknown language is replaced by en, but on reload it fails the reload, and the
     * failure is reported in English. pl then switches the replies to Polish.
     */
    @Test
    void languageSettingPicksTheMessagesAndAnUnknownOneFailsInEnglish() throws IOException {
        roster.onEnable();
        write("config.yml", "settings:\n  language: xx\n");
        assertEquals(FAILED, reply(server.getConsole(), "roster reload"));
        write("config.yml", "settings:\n  language: pl\n");
        assertEquals("&9[Roster] &aRoster przeładowany.", reply(server.getConsole(), "roster reload"));
    }

    /**
     * A tab.yml that cannot be parsed fails the reload, and the header keeps coming from the last
     * good file, the default one greeting Alice.
     */
    @Test
    void unreadableFileFailsTheReloadAndKeepsTheLastGoodOne() throws IOException {
        roster.onEnable();
        Player alice = server.join("Alice");
        write("tab.yml", "header: [unclosed\n");
        assertEquals(FAILED, reply(server.getConsole(), "roster reload"));
        server.tick(20);
        assertTrue(text(alice.getHeader()).contains("Welcome, Alice"));
    }

    /**
     * primary in branding.yml replaces the &9 of the default prefix.
     */
    @Test
    void brandingYmlColoursThePrefix() throws IOException {
        write("branding.yml", "branding:\n  primary: '&c'\n");
        roster.onEnable();
        assertEquals("&c[Roster] &7Usage: &f/roster reload", reply(server.getConsole(), "roster"));
    }
}
