/*
 * Turns configured message strings into Adventure components and accepts two formats: legacy
 * ampersand codes with brace color tokens, and MiniMessage tags. reloadBranding reads the brand
 * colors from branding.yml into two lookup tables and builds the prefix in both formats. The
 * constructor calls it, and it must run again after the branding file reloads, because every later
 * parse and strip reads those tables. parse decides for each string which format applies, rewrites
 * the prefix and brand tokens into that format, and deserializes the result. send looks up a
 * message by key, substitutes escaped arguments and calls parse, while stripFormatting removes
 * both kinds of markup to give plain text.
 */
package mc.miro.plugins.roster.message;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import mc.miro.plugins.roster.RosterPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

public class MessageService {
    private final RosterPlugin plugin;
    private final MiniMessage miniMessage;
    private final LegacyComponentSerializer legacySerializer;
    /**
     * Argument names used as placeholders. Without resolvers, a literal <name> is escaped so it
     * prints as text; with resolvers, {name} becomes <name> for a resolver to fill.
     */
    private static final List<String> LITERAL_ARGUMENT_TAGS = List.of(
            "usage", "player", "target", "version", "ping", "online", "online_players",
            "max_players", "health", "world", "group", "prefix", "nametag_prefix",
            "nametag_color", "key", "value", "command"
    );
    /**
     * Covers the brand tag names as well, since stripFormatting works on text that has not been
     * through applyMiniTokens.
     */
    private static final Pattern FORMATTING_TAG_PATTERN = Pattern.compile(
            "(?i)</?(primary|text|highlight|secondary|accent|muted|success|warning|error|"
                    + "black|dark_blue|dark_green|dark_aqua|dark_red|dark_purple|gold|gray|grey|"
                    + "dark_gray|dark_grey|blue|green|aqua|red|yellow|white|light_purple|"
                    + "bold|b|italic|i|underlined|u|strikethrough|st|obfuscated|obf|rainbow|reset)>"
    );

    /**
     * The optional argument runs up to the first >, so <click:run_command:/help> is removed whole.
     */
    private static final Pattern PARAMETERIZED_TAG_PATTERN = Pattern.compile(
            "(?i)</?(hover|click|gradient|transition|font|insertion|lang|keybind|selector|score|nbt)(:[^>]*)?>"
    );
    private static final Pattern HEX_TAG_PATTERN = Pattern.compile("(?i)</?#[0-9a-f]{6}>");
    /**
     * Removes one marker and the character after it, for example &a or §l.
     */
    private static final Pattern LEGACY_CODE_PATTERN = Pattern.compile("(?i)[&§][0-9a-fk-orx]");

    /**
     * Maps brand tags such as <primary> and </primary> to concrete MiniMessage color tags.
     */
    private final Map<String, String> miniColorTags = new HashMap<>();
    /**
     * Maps brace tokens such as {primary} to the configured legacy strings. applyMiniTokens and
     * stripFormatting also use its keys as the list of token names.
     */
    private final Map<String, String> legacyColorTokens = new HashMap<>();
    /**
     * Legacy form of the prefix, alongside miniPrefix for MiniMessage text. Both are computed once
     * per branding reload.
     */
    private String prefix;
    private String miniPrefix;

    public MessageService(RosterPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.legacySerializer = LegacyComponentSerializer.legacyAmpersand();
        reloadBranding();
    }

    public void reloadBranding() {
        String primary = plugin.getConfigManager().getBranding().getString("branding.primary", "&9");
        String text = plugin.getConfigManager().getBranding().getString("branding.text", "&7");
        String highlight = plugin.getConfigManager().getBranding().getString("branding.highlight", "&f");
        String success = plugin.getConfigManager().getBranding().getString("branding.success", "&a");
        String warning = plugin.getConfigManager().getBranding().getString("branding.warning", "&e");
        String error = plugin.getConfigManager().getBranding().getString("branding.error", "&c");

        // Brace tokens such as {primary} map to the configured legacy colors.
        legacyColorTokens.clear();
        legacyColorTokens.put("{primary}", primary);
        legacyColorTokens.put("{text}", text);
        legacyColorTokens.put("{highlight}", highlight);
        legacyColorTokens.put("{success}", success);
        legacyColorTokens.put("{warning}", warning);
        legacyColorTokens.put("{error}", error);
        // secondary, accent and muted have no setting of their own and reuse text or highlight.
        legacyColorTokens.put("{secondary}", text);
        legacyColorTokens.put("{accent}", highlight);
        legacyColorTokens.put("{muted}", text);

        miniColorTags.clear();
        // The fallback is used when the configured value is blank or an unknown & code. For
        // example, &9 becomes blue and #ff8800 is kept.
        putMiniTag("primary", primary, "blue");
        putMiniTag("text", text, "gray");
        putMiniTag("highlight", highlight, "white");
        putMiniTag("success", success, "green");
        putMiniTag("warning", warning, "yellow");
        putMiniTag("error", error, "red");
        putMiniTag("secondary", text, "gray");
        putMiniTag("accent", highlight, "white");
        putMiniTag("muted", text, "gray");

        String rawPrefix = plugin.getConfigManager().getBranding().getString("branding.prefix", "{primary}[{plugin}] {text}");
        // {plugin} is replaced before the tokens, so the default prefix becomes &9[Roster] &7 in
        // legacy form and <blue>[Roster] <gray> in MiniMessage form.
        String pluginPrefix = rawPrefix.replace("{plugin}", "Roster");
        this.prefix = applyLegacyTokens(pluginPrefix);
        this.miniPrefix = applyMiniTokens(pluginPrefix);
    }

    /**
     * Replacements come in name, value pairs: send(s, key, "player", "Steve") turns {player} into
     * Steve, and a trailing unpaired name is ignored. Values are escaped so that a < inside them
     * cannot open a tag.
     */
    public void send(CommandSender sender, String messageKey, String... replacements) {
        String raw = plugin.getConfigManager().getMessages().getString(messageKey);
        // Blanking a message in the file therefore silences it.
        if (raw == null || raw.isEmpty()) return;

        for (int i = 0; i + 1 < replacements.length; i += 2) {
            raw = raw.replace("{" + replacements[i] + "}", escapeMiniMessage(replacements[i + 1]));
        }

        sender.sendMessage(parse(raw));
    }

    public Component parse(String text, TagResolver... resolvers) {
        if (text == null) {
            return Component.empty();
        }

        // Plain legacy text skips MiniMessage entirely, so its & codes are applied.
        if (!looksLikeMiniMessage(text, resolvers)) {
            return parseMessage(text);
        }

        boolean hasResolvers = hasResolvers(resolvers);
        
        // miniPrefix already holds MiniMessage color tags, so inserting it here adds no brace
        // tokens.
        text = text.replace("{prefix}", miniPrefix);
        text = text.replace("{plugin}", "Roster");

        text = applyMiniTokens(text);
        
        // With resolvers, {name} placeholders become tags for those resolvers to fill. Without
        // them, literal <name> argument tags are escaped so MiniMessage treats them as text.
        if (hasResolvers) {
            text = normalizePlaceholders(text);
        } else {
            text = escapeLiteralArgumentTags(text);
        }

        try {
            return miniMessage.deserialize(text, TagResolver.resolver(resolvers));
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Invalid MiniMessage text: " + e.getMessage());
            return legacySerializer.deserialize(stripFormatting(text));
        }
    }

    /**
     * Unknown tags are kept. Example: "{primary}Hi <bold>&aSteve</bold>" becomes "Hi Steve", and
     * null or empty input gives an empty string.
     */
    public String stripFormatting(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        String output = input.replace("{prefix}", "").replace("{plugin}", "Roster");

        // Remove brace color tokens and their {/name} closing forms before stripping tags.
        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            // Strips the braces, turning {primary} into primary, to build the closing form
            // {/primary}.
            String tokenName = entry.getKey().substring(1, entry.getKey().length() - 1);

            output = output.replace(entry.getKey(), "");
            output = output.replace("{/" + tokenName + "}", "");
        }

        output = FORMATTING_TAG_PATTERN.matcher(output).replaceAll("");
        output = PARAMETERIZED_TAG_PATTERN.matcher(output).replaceAll("");
        output = HEX_TAG_PATTERN.matcher(output).replaceAll("");
        output = LEGACY_CODE_PATTERN.matcher(output).replaceAll("");

        return output;
    }

    /**
     * Example: "{prefix}{success}Done" becomes "&9[Roster] &7&aDone" before legacy deserializing.
     */
    private Component parseMessage(String raw) {
        String text = raw.replace("{prefix}", prefix);
        text = text.replace("{plugin}", "Roster");
        text = applyLegacyTokens(text);
        return legacySerializer.deserialize(text);
    }

    private String applyLegacyTokens(String input) {
        String output = input;
        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }
        return output;
    }

    /**
     * Maps brand tags first, then brace tokens and their {/name} closers. With the default
     * branding, "<primary>Hi</primary> {success}ok{/success}" becomes "<blue>Hi</blue>
     * <green>ok</green>".
     */
    private String applyMiniTokens(String input) {
        String output = input;

        for (Map.Entry<String, String> entry : miniColorTags.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            String tokenName = entry.getKey().substring(1, entry.getKey().length() - 1);
            String color = toMiniColorName(entry.getValue(), "gray");

            output = output.replace(entry.getKey(), "<" + color + ">");
            output = output.replace("{/" + tokenName + "}", "</" + color + ">");
        }

        return output;
    }

    private void putMiniTag(String name, String configuredColor, String fallback) {
        String color = toMiniColorName(configuredColor, fallback);
        // Both the opening and the closing form are registered, so a closing brand tag closes the
        // same color.
        miniColorTags.put("<" + name + ">", "<" + color + ">");
        miniColorTags.put("</" + name + ">", "</" + color + ">");
    }

    /**
     * A blank value gives the fallback, and so does an & followed by a non-color character such as
     * &l. Any other string is returned trimmed, for example a named color like gold.
     */
    private String toMiniColorName(String configuredColor, String fallback) {
        if (configuredColor == null || configuredColor.isBlank()) {
            return fallback;
        }

        String color = configuredColor.trim();

        // Hex is returned bare, so callers wrap it as <#ff8800>.
        if (color.matches("#[0-9a-fA-F]{6}")) {
            return color;
        }

        if (color.length() >= 2 && color.charAt(0) == '&') {
            return switch (Character.toLowerCase(color.charAt(1))) {
                case '0' -> "black";
                case '1' -> "dark_blue";
                case '2' -> "dark_green";
                case '3' -> "dark_aqua";
                case '4' -> "dark_red";
                case '5' -> "dark_purple";
                case '6' -> "gold";
                case '7' -> "gray";
                case '8' -> "dark_gray";
                case '9' -> "blue";
                case 'a' -> "green";
                case 'b' -> "aqua";
                case 'c' -> "red";
                case 'd' -> "light_purple";
                case 'e' -> "yellow";
                case 'f' -> "white";
                default -> fallback;
            };
        }

        return color;
    }

    /**
     * Any resolver forces MiniMessage. Otherwise the lower-cased text is searched for {prefix}, a
     * brace brand token or a common tag, so "&aHello" takes the legacy route and "{prefix}Hello"
     * takes the MiniMessage route.
     */
    private boolean looksLikeMiniMessage(String input, TagResolver... resolvers) {
        if (resolvers != null && resolvers.length > 0) {
            return true;
        }

        String lower = input.toLowerCase(Locale.ROOT);
        String[] tokenMarkers = {
                "{prefix}", "{primary}", "{text}", "{highlight}", "{secondary}",
                "{accent}", "{muted}", "{success}", "{warning}", "{error}"
        };

        for (String marker : tokenMarkers) {
            if (lower.contains(marker)) {
                return true;
            }
        }

        String[] markers = {
                "<hover:", "<click:", "<primary>", "</primary>", "<text>", "</text>",
                "<highlight>", "</highlight>", "<secondary>", "</secondary>", "<accent>",
                "</accent>", "<success>", "</success>", "<warning>", "</warning>",
                "<error>", "</error>", "<muted>", "</muted>", "<white>", "</white>",
                "<gray>", "</gray>", "<grey>", "</grey>", "<red>", "</red>",
                "<green>", "</green>", "<blue>", "</blue>", "<yellow>", "</yellow>",
                "<gold>", "</gold>", "<aqua>", "</aqua>", "<light_purple>", "</light_purple>",
                "<dark_purple>", "</dark_purple>", "<bold>", "</bold>", "<b>", "</b>",
                "<italic>", "</italic>", "<i>", "</i>", "<underlined>", "</underlined>",
                "<u>", "</u>", "<strikethrough>", "</strikethrough>", "<rainbow>",
                "</rainbow>", "<gradient:", "<#"
        };

        for (String marker : markers) {
            if (lower.contains(marker)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasResolvers(TagResolver... resolvers) {
        return resolvers != null && resolvers.length > 0;
    }

    /**
     * Backslashes are doubled first, so the backslash added before < is not doubled as well. For
     * example, a<b becomes a\<b.
     */
    private String escapeMiniMessage(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        return input
                .replace("\\", "\\\\")
                .replace("<", "\\<");
    }

    /**
     * Escapes each opening <name> that does not already have a backslash before it, so "Usage:
     * <usage>" becomes "Usage: \<usage>".
     */
    private String escapeLiteralArgumentTags(String input) {
        String output = input;

        for (String name : LITERAL_ARGUMENT_TAGS) {
            output = output.replaceAll(
                    "(?<!\\\\)<" + Pattern.quote(name) + ">",
                    "\\\\<" + name + ">"
            );
        }

        return output;
    }

    /**
     * {player} becomes <player> for a resolver named player to fill, and other brace names are
     * left as they are.
     */
    private String normalizePlaceholders(String input) {
        String output = input;

        for (String name : LITERAL_ARGUMENT_TAGS) {
            output = output.replace("{" + name + "}", "<" + name + ">");
        }

        return output;
    }
}
