/*
 * Handles the /grace command and its tab completion. onCommand picks a handler from the first
 * argument. Each handler checks its own permission node, validates its arguments and then reads or
 * changes state held by GracePlugin. Grace-period state (active, paused, end time, stored
 * remaining time, timer) lives in the plugin. Regions and global flag values are kept under the
 * "regions" and "global-flags" paths of the YAML from getGraceYml, and each change is written back
 * with saveGraceYml. Regions are built from two corners a player picked earlier, read from the
 * plugin's per-player selection map; claim removes that entry once the region is saved.
 */
package com.yourname.graceplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Keeps no state of its own besides the plugin reference, so every change a command makes goes
 * straight to GracePlugin's fields or its YAML.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Source of messages, config, grace timing, the global flag map, selection tools and the
     * per-player corner selections used by the handlers below.
     */
    private final GracePlugin plugin;

    public CommandHandler(GracePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text; each handler reports
     * its own errors. Only the subcommand is lowercased, and later arguments are passed on exactly
     * as typed, so region names stay case-sensitive.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // A bare "/grace" shows help instead of an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "/grace START" match "start"; args[0] itself is left as typed for the
        // region shorthand in the default branch.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "start":
                handleStartCommand(sender, args);
                break;

            case "stop":
                handleStopCommand(sender);
                break;

            case "help":
                sendHelp(sender);
                break;

            case "reload":
                handleReloadCommand(sender);
                break;

            case "status":
                handleStatusCommand(sender);
                break;

            case "tools":
                handleToolsCommand(sender);
                break;

            case "pause":
                handlePauseCommand(sender);
                break;

            case "resume":
                handleResumeCommand(sender);
                break;

            case "flag":
                handleGlobalFlagCommand(sender, args);
                break;

            case "claim":
                // Subcommands that take a name only read args[1]; any further arguments are
                // ignored.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /grace claim <name>");
                    return true;
                }
                handleClaimCommand(sender, args[1]);
                break;

            case "delete":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /grace delete <regionName>");
                    return true;
                }
                handleDeleteCommand(sender, args[1]);
                break;

            case "list":
                handleListCommand(sender);
                break;

            case "info":
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /grace info <regionName>");
                    return true;
                }
                handleInfoCommand(sender, args[1]);
                break;

            case "setflag":
                // Needs four tokens, e.g. "/grace setflag spawn <flag> false" gives region
                // "spawn", the flag name and value "false".
                if (args.length < 4) {
                    sender.sendMessage(ChatColor.RED + "Usage: /grace setflag <regionName> <flag> <true|false>");
                    return true;
                }
                handleRegionFlagCommand(sender, args[1], args[2], args[3]);
                break;

            default:
                // Treat "/grace <region> <flag> <value>" as a region flag command
                if (args.length == 3) {
                    // Exactly three arguments whose first is not a known subcommand are read as
                    // region, flag, value, e.g. "/grace spawn <flag> true". Because the switch
                    // cases are tried first, a region named after a subcommand such as "list" can
                    // only be changed through setflag.
                    handleRegionFlagCommand(sender, args[0], args[1], args[2]);
                } else {
                    sender.sendMessage(ChatColor.RED + "Unknown command. Use /grace help for assistance.");
                }
                break;
        }

        return true;
    }

    /**
     * Offers candidates for the token being typed, filtered by prefix. When nothing applies it
     * returns an empty list rather than null, so Bukkit does not fall back to suggesting player
     * names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // First argument - main commands
            List<String> subCommands = new ArrayList<>();

            // Each subcommand is offered only when the sender holds the same node its handler
            // checks; "help" needs no permission and is always offered.
            if (sender.hasPermission("grace.start")) subCommands.add("start");
            if (sender.hasPermission("grace.stop")) subCommands.add("stop");
            if (sender.hasPermission("grace.pause")) subCommands.add("pause");
            if (sender.hasPermission("grace.resume")) subCommands.add("resume");
            if (sender.hasPermission("grace.status")) subCommands.add("status");
            if (sender.hasPermission("grace.reload")) subCommands.add("reload");
            if (sender.hasPermission("grace.tools")) subCommands.add("tools");
            if (sender.hasPermission("grace.claim")) subCommands.add("claim");
            if (sender.hasPermission("grace.delete")) subCommands.add("delete");
            if (sender.hasPermission("grace.list")) subCommands.add("list");
            if (sender.hasPermission("grace.info")) subCommands.add("info");
            if (sender.hasPermission("grace.globalflag")) subCommands.add("flag");
            if (sender.hasPermission("grace.flags")) subCommands.add("setflag");
            subCommands.add("help");

            String input = args[0].toLowerCase();
            // The subcommand names are all lowercase, so comparing them against the lowercased
            // input makes completion case-insensitive.
            completions = subCommands.stream()
                    .filter(s -> s.startsWith(input))
                    .collect(Collectors.toList());

        } else if (args.length == 2) {
            // Second argument
            String subCommand = args[0].toLowerCase();
            String input = args[1].toLowerCase();

            switch (subCommand) {
                case "start":
                    // Show duration placeholder
                    if (sender.hasPermission("grace.start")) {
                        // The placeholder is a literal suggestion meant as a hint; if it is
                        // accepted it is inserted as typed text and start then rejects it as an
                        // invalid duration.
                        completions.add("<duration_seconds>");
                    }
                    break;

                case "claim":
                    // Just show placeholder
                    completions.add("<region_name>");
                    break;

                // Region names are lowercased only for the comparison, so typing "SP" matches
                // "Spawn" while the suggestion keeps the stored case that the handlers need. No
                // permission is checked for these suggestions.
                case "delete":
                case "info":
                    // Suggest existing region names
                    completions = getRegionNames().stream()
                            .filter(s -> s.toLowerCase().startsWith(input))
                            .collect(Collectors.toList());
                    break;

                // Completes the region argument of setflag the same way as delete and info.
                case "setflag":
                    // Suggest existing region names for setflag
                    completions = getRegionNames().stream()
                            .filter(s -> s.toLowerCase().startsWith(input))
                            .collect(Collectors.toList());
                    break;

                case "flag":
                    // Suggest global flag names
                    if (sender.hasPermission("grace.globalflag")) {
                        // Only the flag name is completed here; the value comes at the third
                        // argument.
                        completions = GracePlugin.FLAG_NAMES.stream()
                                .filter(s -> s.startsWith(input))
                                .collect(Collectors.toList());
                    }
                    break;
            }

        } else if (args.length == 3) {
            // Third argument
            String subCommand = args[0].toLowerCase();
            // The third token is completed by the switch first, and the block after it can then
            // replace that result.
            String input = args[2].toLowerCase();

            switch (subCommand) {
                // For setflag the third token is the flag name, so flag names from FLAG_NAMES are
                // offered.
                case "setflag":
                    // Suggest flag names for region
                    if (sender.hasPermission("grace.flags")) {
                        completions = GracePlugin.FLAG_NAMES.stream()
                                .filter(s -> s.startsWith(input))
                                .collect(Collectors.toList());
                    }
                    break;

                case "flag":
                    // Suggest true/false for global flag
                    if (sender.hasPermission("grace.globalflag")) {
                        // Values are offered only as lowercase "true" and "false", though the
                        // global flag handler accepts any case.
                        completions = Arrays.asList("true", "false").stream()
                                .filter(s -> s.startsWith(input))
                                .collect(Collectors.toList());
                    }
                    break;
            }

            // Region name as first argument: suggest flag names
            if (!subCommand.equals("flag") && !subCommand.equals("setflag") && !subCommand.equals("start")) {
                // Runs after the switch and overrides its result. When args[0] is a stored region
                // name, matched in exact case, and the sender holds grace.flags, flag names are
                // offered for the third token.
                String regionName = args[0];
                if (getRegionNames().contains(regionName) && sender.hasPermission("grace.flags")) {
                    completions = GracePlugin.FLAG_NAMES.stream()
                            .filter(s -> s.startsWith(input))
                            .collect(Collectors.toList());
                }
            }

        } else if (args.length == 4) {
            // Fourth argument
            String subCommand = args[0].toLowerCase();
            String input = args[3].toLowerCase();

            // For setflag the fourth token is the value.
            if (subCommand.equals("setflag") && sender.hasPermission("grace.flags")) {
                // Suggest true/false
                completions = Arrays.asList("true", "false").stream()
                        .filter(s -> s.startsWith(input))
                        .collect(Collectors.toList());
            }

            // Region name as first argument: suggest true/false
            if (!subCommand.equals("setflag")) {
                // As with the third token, when args[0] is an existing region name, true and false
                // are offered here and replace any earlier result.
                String regionName = args[0];
                if (getRegionNames().contains(regionName) && sender.hasPermission("grace.flags")) {
                    completions = Arrays.asList("true", "false").stream()
                            .filter(s -> s.startsWith(input))
                            .collect(Collectors.toList());
                }
            }

        }

        return completions;
    }

    /**
     * Reads the top-level keys under "regions" afresh on each call, so completion always reflects
     * the current YAML. getKeys(false) is shallow, so only region names come back, not their
     * nested world, min, max or flags keys. If the section is absent, the result is an empty list
     * rather than null.
     */
    private List<String> getRegionNames() {
        List<String> regions = new ArrayList<>();
        if (plugin.getGraceYml().contains("regions")) {
            ConfigurationSection section = plugin.getGraceYml().getConfigurationSection("regions");
            if (section != null) {
                regions.addAll(section.getKeys(false));
            }
        }
        return regions;
    }

    /**
     * Order of checks: permission, grace not already active, then an optional duration in seconds
     * overriding the configured default. For example "/grace start 600" runs for 600 seconds. "0"
     * and "-5" are rejected as not positive, and "10m" is rejected because it does not parse as a
     * long.
     */
    private void handleStartCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("grace.start")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (plugin.isGraceActive()) {
            sender.sendMessage(plugin.getGraceActiveAlreadyMessage());
            return;
        }

        long duration = plugin.getGraceDurationSeconds();

        // Only args[1] is read; any further arguments are ignored.
        if (args.length >= 2) {
            try {
                duration = Long.parseLong(args[1]);
                if (duration <= 0) {
                    sender.sendMessage(ChatColor.RED + "Duration must be a positive number!");
                    return;
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid duration! Please enter a number in seconds.");
                return;
            }
        }

        // Get the first enabled world
        ConfigurationSection worldsSection = plugin.getGraceConfig().getConfigurationSection("worlds");
        // Walks the "worlds" keys of the grace config in the order the section returns them. The
        // first world that is enabled and currently loaded receives the grace period. Enabled
        // worlds that are not loaded return null from getWorld and are skipped.
        if (worldsSection != null) {
            for (String worldName : worldsSection.getKeys(false)) {
                if (plugin.isGraceEnabledForWorld(worldName)) {
                    World world = Bukkit.getWorld(worldName);
                    if (world != null) {
                        plugin.startGracePeriod(sender, world, duration);
                        return;
                    }
                }
            }
        }

        // Otherwise fall back to the first loaded world
        World defaultWorld = Bukkit.getWorlds().get(0);
        // Reached when there is no "worlds" section or no enabled world is loaded; the first entry
        // of Bukkit's loaded-world list is used.
        plugin.startGracePeriod(sender, defaultWorld, duration);
    }

    /**
     * Refuses to stop when grace is not active, so the confirmation is only sent after
     * stopGracePeriod has actually run.
     */
    private void handleStopCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.stop")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (!plugin.isGraceActive()) {
            sender.sendMessage(ChatColor.RED + "Grace period is not currently active!");
            return;
        }

        plugin.stopGracePeriod();
        sender.sendMessage(ChatColor.GREEN + "Grace period has been stopped!");
    }

    /**
     * Pausing requires an active grace period that is not already paused. The remaining time is
     * stored and the timer is cancelled, and resume later rebuilds the end time from that stored
     * value.
     */
    private void handlePauseCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.pause")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (!plugin.isGraceActive()) {
            sender.sendMessage(ChatColor.RED + "Grace period is not currently active!");
            return;
        }

        if (plugin.isGracePaused()) {
            sender.sendMessage(ChatColor.RED + "Grace period is already paused!");
            return;
        }

        plugin.setGracePaused(true);
        // Stores the remaining milliseconds rather than a timestamp. For example, with an end time
        // of T+300000 ms and a pause at T+100000 ms, 200000 is stored.
        plugin.setGracePausedTime(plugin.getGraceEndTime() - System.currentTimeMillis());
        plugin.cancelGraceTimer();

        Bukkit.broadcastMessage(ChatColor.GOLD + "Grace period has been paused!");
        sender.sendMessage(ChatColor.GREEN + "Grace period paused successfully.");
    }

    /**
     * Mirrors pause: it requires an active grace period that is paused, then moves the end time
     * forward so that time spent paused is not counted.
     */
    private void handleResumeCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.resume")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (!plugin.isGraceActive()) {
            sender.sendMessage(ChatColor.RED + "Grace period is not currently active!");
            return;
        }

        if (!plugin.isGracePaused()) {
            sender.sendMessage(ChatColor.RED + "Grace period is not paused!");
            return;
        }

        plugin.setGracePaused(false);
        // The new end time is the current time plus the stored remainder. Resuming at time R after
        // storing 200000 gives an end of R+200000. The end time is set before startGraceTimer is
        // called.
        plugin.setGraceEndTime(System.currentTimeMillis() + plugin.getGracePausedTime());
        plugin.startGraceTimer();

        Bukkit.broadcastMessage(ChatColor.GOLD + "Grace period has been resumed!");
        sender.sendMessage(ChatColor.GREEN + "Grace period resumed successfully.");
    }

    /**
     * Reloads the config, then the global flags, then the messages. The confirmation text is
     * fetched only after all three loads.
     */
    private void handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.reload")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        plugin.loadConfig();
        plugin.loadGlobalFlags();
        plugin.initializeMessages();
        sender.sendMessage(plugin.getConfigReloadedMessage());
    }

    /**
     * Shows the grace state and then every flag in FLAG_NAMES with its global value.
     */
    private void handleStatusCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.status")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        sender.sendMessage(ChatColor.GOLD + "=== Grace Period Status ===");

        if (plugin.isGraceActive()) {
            // Integer division truncates to whole seconds, e.g. 90500 ms left gives 90. With less
            // than one second left the result is 0, which is reported as EXPIRED even though grace
            // is still marked active.
            long remaining = (plugin.getGraceEndTime() - System.currentTimeMillis()) / 1000;
            if (remaining > 0) {
                sender.sendMessage(ChatColor.GREEN + "Status: " + ChatColor.WHITE + "ACTIVE");
                sender.sendMessage(ChatColor.GREEN + "Time Remaining: " + ChatColor.WHITE + plugin.formatTime(remaining));
                if (plugin.isGracePaused()) {
                    sender.sendMessage(ChatColor.YELLOW + "Currently PAUSED");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Status: " + ChatColor.WHITE + "EXPIRED");
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Status: " + ChatColor.WHITE + "INACTIVE");
        }

        sender.sendMessage(ChatColor.GOLD + "=== Global Flags ===");
        Map<String, Boolean> flags = plugin.getGlobalFlags();
        for (String flag : GracePlugin.FLAG_NAMES) {
            // A flag missing from the global map counts as enabled, the same default that info
            // uses for region flags.
            boolean enabled = flags.getOrDefault(flag, true);
            ChatColor color = enabled ? ChatColor.GREEN : ChatColor.RED;
            sender.sendMessage(ChatColor.YELLOW + flag + ": " + color + enabled);
        }
        sender.sendMessage(ChatColor.GOLD + "===========================");
    }

    /**
     * The console is rejected before the permission check, because the tools must go into a
     * player's inventory.
     */
    private void handleToolsCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("grace.tools")) {
            player.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        // The template items are cloned so that the stacks handed to the player are separate
        // objects from the ones the plugin keeps.
        player.getInventory().addItem(plugin.getWoodenPickaxe().clone());
        player.getInventory().addItem(plugin.getWoodenShovel().clone());

        player.sendMessage(ChatColor.GREEN + "You have been given the Grace region selection tools.");
        player.sendMessage(ChatColor.YELLOW + "Right-click with the pickaxe to select corner 1.");
        player.sendMessage(ChatColor.YELLOW + "Right-click with the shovel to select corner 2.");
    }

    /**
     * Sets a server-wide flag. Both the flag name and the value are lowercased first, so "/grace
     * flag <Flag> TRUE" is accepted as long as the lowercased name is listed in FLAG_NAMES.
     */
    private void handleGlobalFlagCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("grace.globalflag")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (args.length < 3) {
            sender.sendMessage(ChatColor.RED + "Usage: /grace flag <flagname> <true|false>");
            // The usage error also lists the valid names, so the sender can retry without opening
            // help.
            sender.sendMessage(ChatColor.YELLOW + "Available flags: " + String.join(", ", GracePlugin.FLAG_NAMES));
            return;
        }

        String flagName = args[1].toLowerCase();
        String value = args[2].toLowerCase();

        // Validate flag name
        if (!GracePlugin.FLAG_NAMES.contains(flagName)) {
            sender.sendMessage(ChatColor.RED + "Invalid flag name!");
            sender.sendMessage(ChatColor.YELLOW + "Available flags: " + String.join(", ", GracePlugin.FLAG_NAMES));
            return;
        }

        // Validate value
        boolean boolValue;
        if (value.equals("true")) {
            boolValue = true;
        } else if (value.equals("false")) {
            boolValue = false;
        } else {
            sender.sendMessage(ChatColor.RED + "Value must be 'true' or 'false'.");
            return;
        }

        // Set global flag
        plugin.getGlobalFlags().put(flagName, boolValue);
        // The map was updated just above, so the status command shows the new value at once. The
        // YAML write under "global-flags.<name>" stores it on disk.
        plugin.getGraceYml().set("global-flags." + flagName, boolValue);
        plugin.saveGraceYml();

        ChatColor color = boolValue ? ChatColor.GREEN : ChatColor.RED;
        sender.sendMessage(ChatColor.GREEN + "Global flag '" + ChatColor.YELLOW + flagName + ChatColor.GREEN + "' set to " + color + boolValue + ChatColor.GREEN + ".");
    }

    /**
     * Checks, in order: sender is a player, permission, both corners selected, both corners in the
     * same world, and name not yet used. Only then does it write the region.
     */
    private void handleClaimCommand(CommandSender sender, String regionName) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can claim regions.");
            return;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("grace.claim")) {
            player.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        UUID uuid = player.getUniqueId();
        // Index 0 holds corner 1 and index 1 holds corner 2, the two points the selection tools
        // set. A player who has selected nothing has no entry, which is why null is checked before
        // the elements.
        Location[] corners = plugin.getRegionSelections().get(uuid);

        if (corners == null || corners[0] == null || corners[1] == null) {
            player.sendMessage(ChatColor.RED + "You must select two corners first using the tools.");
            player.sendMessage(ChatColor.YELLOW + "Use /grace tools to get the selection tools.");
            return;
        }

        // Verify both corners are in the same world
        if (!corners[0].getWorld().equals(corners[1].getWorld())) {
            player.sendMessage(ChatColor.RED + "Both corners must be in the same world!");
            return;
        }

        // Check if region name already exists
        if (plugin.getGraceYml().contains("regions." + regionName)) {
            player.sendMessage(ChatColor.RED + "A region with that name already exists!");
            return;
        }

        // Get minimum and maximum coordinates
        Location min = getMinimumLocation(corners[0], corners[1]);
        // Normalises the corners so each axis runs from min to max whichever corner was picked
        // first. For example, corners (10,64,-5) and (2,70,3) give min (2,64,-5) and max
        // (10,70,3).
        Location max = getMaximumLocation(corners[0], corners[1]);

        // Save region to config
        String path = "regions." + regionName;
        // Only block coordinates and the world name are stored; the fractional parts, yaw and
        // pitch of the selection are dropped.
        plugin.getGraceYml().set(path + ".world", min.getWorld().getName());
        plugin.getGraceYml().set(path + ".min.x", min.getBlockX());
        plugin.getGraceYml().set(path + ".min.y", min.getBlockY());
        plugin.getGraceYml().set(path + ".min.z", min.getBlockZ());
        plugin.getGraceYml().set(path + ".max.x", max.getBlockX());
        plugin.getGraceYml().set(path + ".max.y", max.getBlockY());
        plugin.getGraceYml().set(path + ".max.z", max.getBlockZ());

        // Initialize flags (all enabled by default)
        for (String flag : GracePlugin.FLAG_NAMES) {
            // Every known flag is written as true, which matches the default that info and the
            // status display use for a missing value.
            plugin.getGraceYml().set(path + ".flags." + flag, true);
        }

        // One save after all the set calls, so the file is written once per claim.
        plugin.saveGraceYml();

        // The player's selection is only removed after a successful save. Each earlier return
        // leaves the corners in place, so the player can fix the name or world and retry.
        player.sendMessage(ChatColor.GREEN + "Region '" + ChatColor.YELLOW + regionName + ChatColor.GREEN + "' created successfully!");
        player.sendMessage(ChatColor.GREEN + "Location: " + plugin.formatLocation(min) + " to " + plugin.formatLocation(max));
        player.sendMessage(ChatColor.YELLOW + "All flags are enabled by default. Use /grace setflag to modify.");

        // Clear selections
        plugin.getRegionSelections().remove(uuid);
    }

    /**
     * Any sender with grace.delete may delete, including the console.
     */
    private void handleDeleteCommand(CommandSender sender, String regionName) {
        if (!sender.hasPermission("grace.delete")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (!plugin.getGraceYml().contains("regions." + regionName)) {
            sender.sendMessage(ChatColor.RED + "Region '" + regionName + "' does not exist!");
            return;
        }

        // Setting the region's path to null removes the whole subtree, including its world,
        // corners and flags.
        plugin.getGraceYml().set("regions." + regionName, null);
        plugin.saveGraceYml();

        sender.sendMessage(ChatColor.GREEN + "Region '" + ChatColor.YELLOW + regionName + ChatColor.GREEN + "' has been deleted.");
    }

    /**
     * Lists names in the order getKeys returns them, each with its stored world.
     */
    private void handleListCommand(CommandSender sender) {
        if (!sender.hasPermission("grace.list")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        List<String> regions = getRegionNames();

        if (regions.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No regions have been created yet.");
            return;
        }

        sender.sendMessage(ChatColor.GOLD + "=== Grace Regions ===");
        for (String region : regions) {
            // "unknown" is shown when a region has no world key.
            String world = plugin.getGraceYml().getString("regions." + region + ".world", "unknown");
            sender.sendMessage(ChatColor.YELLOW + "- " + ChatColor.WHITE + region + ChatColor.GRAY + " (World: " + world + ")");
        }
        sender.sendMessage(ChatColor.GOLD + "=====================");
        sender.sendMessage(ChatColor.GRAY + "Use /grace info <region> for more details.");
    }

    /**
     * Prints the stored world, both corners and every flag of one region. Missing coordinates read
     * as 0 through getInt's default, and missing flags read as true.
     */
    private void handleInfoCommand(CommandSender sender, String regionName) {
        if (!sender.hasPermission("grace.info")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        if (!plugin.getGraceYml().contains("regions." + regionName)) {
            sender.sendMessage(ChatColor.RED + "Region '" + regionName + "' does not exist!");
            return;
        }

        String basePath = "regions." + regionName;
        String world = plugin.getGraceYml().getString(basePath + ".world", "unknown");
        int minX = plugin.getGraceYml().getInt(basePath + ".min.x");
        int minY = plugin.getGraceYml().getInt(basePath + ".min.y");
        int minZ = plugin.getGraceYml().getInt(basePath + ".min.z");
        int maxX = plugin.getGraceYml().getInt(basePath + ".max.x");
        int maxY = plugin.getGraceYml().getInt(basePath + ".max.y");
        int maxZ = plugin.getGraceYml().getInt(basePath + ".max.z");

        sender.sendMessage(ChatColor.GOLD + "=== Region: " + regionName + " ===");
        sender.sendMessage(ChatColor.YELLOW + "World: " + ChatColor.WHITE + world);
        sender.sendMessage(ChatColor.YELLOW + "Min Corner: " + ChatColor.WHITE + "X:" + minX + " Y:" + minY + " Z:" + minZ);
        sender.sendMessage(ChatColor.YELLOW + "Max Corner: " + ChatColor.WHITE + "X:" + maxX + " Y:" + maxY + " Z:" + maxZ);
        sender.sendMessage(ChatColor.GOLD + "--- Flags ---");

        for (String flag : GracePlugin.FLAG_NAMES) {
            boolean enabled = plugin.getGraceYml().getBoolean(basePath + ".flags." + flag, true);
            ChatColor color = enabled ? ChatColor.GREEN : ChatColor.RED;
            sender.sendMessage(ChatColor.YELLOW + flag + ": " + color + enabled);
        }
        sender.sendMessage(ChatColor.GOLD + "=========================");
    }

    /**
     * Shared by "/grace setflag" and the three-argument shorthand. Checks run in this order:
     * permission, flag name, region existence, value. So an invalid flag is reported even when the
     * region does not exist.
     */
    private void handleRegionFlagCommand(CommandSender sender, String regionName, String flag, String value) {
        if (!sender.hasPermission("grace.flags")) {
            sender.sendMessage(plugin.getNoPermissionMessage());
            return;
        }

        // The flag is lowercased for both the lookup and the stored key, while the region name
        // stays exactly as typed because the YAML path is case-sensitive.
        String flagLower = flag.toLowerCase();

        // Validate flag name
        if (!GracePlugin.FLAG_NAMES.contains(flagLower)) {
            sender.sendMessage(ChatColor.RED + "Invalid flag name: " + flag);
            sender.sendMessage(ChatColor.YELLOW + "Valid flags: " + String.join(", ", GracePlugin.FLAG_NAMES));
            return;
        }

        // Check if region exists
        if (!plugin.getGraceYml().contains("regions." + regionName)) {
            sender.sendMessage(ChatColor.RED + "Region '" + regionName + "' does not exist!");
            sender.sendMessage(ChatColor.YELLOW + "Use /grace list to see all regions.");
            return;
        }

        // Validate value
        boolean boolValue;
        // equalsIgnoreCase makes "TRUE" and "False" valid; anything else, including "yes" or "1",
        // is rejected.
        if (value.equalsIgnoreCase("true")) {
            boolValue = true;
        } else if (value.equalsIgnoreCase("false")) {
            boolValue = false;
        } else {
            sender.sendMessage(ChatColor.RED + "Value must be 'true' or 'false'.");
            return;
        }

        // Set flag
        plugin.getGraceYml().set("regions." + regionName + ".flags." + flagLower, boolValue);
        plugin.saveGraceYml();

        ChatColor color = boolValue ? ChatColor.GREEN : ChatColor.RED;
        sender.sendMessage(ChatColor.GREEN + "Flag '" + ChatColor.YELLOW + flagLower + ChatColor.GREEN +
                "' for region '" + ChatColor.YELLOW + regionName + ChatColor.GREEN + "' set to " + color + boolValue + ChatColor.GREEN + ".");
    }

    /**
     * The help line itself is always shown. Every other line depends on the same permission node
     * that its handler and its tab completion check, so a sender only sees commands they can run.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "========== Grace Plugin Help ==========");
        sender.sendMessage(ChatColor.YELLOW + "/grace help" + ChatColor.WHITE + " - Shows this help menu");

        if (sender.hasPermission("grace.start")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace start [duration]" + ChatColor.WHITE + " - Starts the grace period");
        }
        if (sender.hasPermission("grace.stop")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace stop" + ChatColor.WHITE + " - Stops the grace period");
        }
        if (sender.hasPermission("grace.pause")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace pause" + ChatColor.WHITE + " - Pauses the grace period");
        }
        if (sender.hasPermission("grace.resume")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace resume" + ChatColor.WHITE + " - Resumes the grace period");
        }
        if (sender.hasPermission("grace.status")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace status" + ChatColor.WHITE + " - Shows current grace status and flags");
        }
        if (sender.hasPermission("grace.reload")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace reload" + ChatColor.WHITE + " - Reloads the config file");
        }
        if (sender.hasPermission("grace.tools")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace tools" + ChatColor.WHITE + " - Get region selection tools");
        }
        if (sender.hasPermission("grace.claim")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace claim <name>" + ChatColor.WHITE + " - Create a new region");
        }
        if (sender.hasPermission("grace.delete")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace delete <name>" + ChatColor.WHITE + " - Delete a region");
        }
        if (sender.hasPermission("grace.list")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace list" + ChatColor.WHITE + " - List all regions");
        }
        if (sender.hasPermission("grace.info")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace info <name>" + ChatColor.WHITE + " - Show region details");
        }
        if (sender.hasPermission("grace.flags")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace setflag <region> <flag> <true|false>" + ChatColor.WHITE + " - Set region flag");
        }
        if (sender.hasPermission("grace.globalflag")) {
            sender.sendMessage(ChatColor.YELLOW + "/grace flag <flag> <true|false>" + ChatColor.WHITE + " - Set global flag");
        }

        sender.sendMessage(ChatColor.GOLD + "========================================");
        // The footer lists every valid flag name for use with flag and setflag.
        sender.sendMessage(ChatColor.GRAY + "Flags: " + String.join(", ", GracePlugin.FLAG_NAMES));
    }

    /**
     * Builds a Location from the smaller block coordinate on each axis, widened from int to
     * double, in loc1's world. Yaw and pitch are left at zero.
     */
    private Location getMinimumLocation(Location loc1, Location loc2) {
        return new Location(loc1.getWorld(),
                Math.min(loc1.getBlockX(), loc2.getBlockX()),
                Math.min(loc1.getBlockY(), loc2.getBlockY()),
                Math.min(loc1.getBlockZ(), loc2.getBlockZ()));
    }

    /**
     * The counterpart of getMinimumLocation, taking the larger block coordinate on each axis in
     * loc1's world.
     */
    private Location getMaximumLocation(Location loc1, Location loc2) {
        return new Location(loc1.getWorld(),
                Math.max(loc1.getBlockX(), loc2.getBlockX()),
                Math.max(loc1.getBlockY(), loc2.getBlockY()),
                Math.max(loc1.getBlockZ(), loc2.getBlockZ()));
    }
}
