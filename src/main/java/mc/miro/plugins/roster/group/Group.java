/*
 * Holds one configured group's priority and its tab and nametag prefixes.
 */
package mc.miro.plugins.roster.group;

public record Group(String id, int priority, String tabPrefix, String nametagPrefix, String nametagColor) {}
