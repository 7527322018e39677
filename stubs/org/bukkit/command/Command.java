// Stand-in for Paper's org.bukkit.command.Command: the command a plug-in declares in plugin.yml.
package org.bukkit.command;

/**
 * Empty here; Paper's Command carries a name, aliases, usage and permission.
 */
public class Command {
}
