/*
 * Plugin entry point that wires Roster's services together. onEnable loads the configuration,
 * builds the services around this plugin, then starts the tab service and reloads the sidebar and
 * nametag services, and onDisable stops those three. The one command, reload, reloads the
 * configuration and then the services in a fixed order and reports the outcome. The getters let
 * services reach the configuration and one another through this plugin.
 */
package mc.miro.plugins.roster;

import mc.miro.plugins.roster.config.ConfigManager;
import mc.miro.plugins.roster.group.GroupManager;
import mc.miro.plugins.roster.message.MessageService;
import mc.miro.plugins.roster.nametag.NametagService;
import mc.miro.plugins.roster.placeholder.PlaceholderService;
import mc.miro.plugins.roster.sidebar.SidebarService;
import mc.miro.plugins.roster.tab.TabService;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class RosterPlugin extends JavaPlugin {
    private ConfigManager configManager;
    private MessageService messageService;
    private GroupManager groupManager;
    private PlaceholderService placeholderService;
    private SidebarService sidebarService;
    private NametagService nametagService;
    private TabService tabService;

    @Override
    public void onEnable() {
        configManager = new ConfigManager(this);
        configManager.load();
        // Services are built one after another, so a constructor that asks this plugin for a
        // service made after it would get null.
        messageService = new MessageService(this);
        groupManager = new GroupManager(this);
        placeholderService = new PlaceholderService(this);
        sidebarService = new SidebarService(this);
        nametagService = new NametagService(this);
        tabService = new TabService(this);

        tabService.start();
        sidebarService.reload();
        nametagService.reload();
    }

    @Override
    public void onDisable() {
        tabService.stop();
        nametagService.stop();
        sidebarService.stop();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument, or any first word other than reload in any letter case, gets the usage
        // message, and returning true stops Bukkit from also printing the plugin.yml usage.
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            messageService.send(sender, "usage", "usage", "/roster reload");
            return true;
        }
        // The permission node is read from the commands configuration on every call, falling back
        // to roster.reload when the key is absent, so a reload can change it.
        if (!sender.hasPermission(configManager.getCommands().getString("permissions.reload", "roster.reload"))) {
            messageService.send(sender, "no-permission");
            return true;
        }

        // The services are reloaded even when loading failed, and only the closing message
        // differs.
        boolean loaded = configManager.load();
        messageService.reloadBranding();
        groupManager.reload();
        placeholderService.reload();
        tabService.stop();
        tabService.start();
        sidebarService.reload();
        nametagService.reload();
        messageService.send(sender, loaded ? "reload-success" : "reload-failed");
        return true;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageService getMessageService() {
        return messageService;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public PlaceholderService getPlaceholderService() {
        return placeholderService;
    }

    public SidebarService getSidebarService() {
        return sidebarService;
    }
}
