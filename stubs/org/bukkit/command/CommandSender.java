// Stand-in for Paper's org.bukkit.command.CommandSender: holds the permissions it was given and the messages it was sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final List<Component> messages = new ArrayList<>();

    public CommandSender(String name, String... permissions) {
        this.name = name;
        this.permissions = Set.of(permissions);
    }

    public String getName() {
        return name;
    }

    /**
     * Only the permissions passed to the constructor count; real Bukkit also grants permissions by
     * default, such as to operators.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
