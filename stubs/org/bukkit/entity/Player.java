// Stand-in for Paper's org.bukkit.entity.Player: an offline-mode player that keeps what it was sent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends CommandSender {
    private static final World WORLD = new World("world");
    private final UUID uniqueId;
    private Scoreboard scoreboard;
    private Component header;
    private Component footer;

    public Player(String name, Scoreboard scoreboard, String... permissions) {
        super(name, permissions);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.scoreboard = scoreboard;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /**
     * Ping 0 and, below, health 20 are fixed here; a real player reports its own latency and
     * health.
     */
    public int getPing() {
        return 0;
    }

    public double getHealth() {
        return 20.0;
    }

    public World getWorld() {
        return WORLD;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    public Component getHeader() {
        return header;
    }

    public Component getFooter() {
        return footer;
    }
}
