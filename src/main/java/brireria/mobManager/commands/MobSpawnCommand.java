/*
 * Handles the mobspawn command and its tab completion for senders holding mobmanager.admin.
 * onCommand dispatches on the first argument to handlers that parse mob and world names and then
 * call the MobManager save methods, which persist to the config and reload the cached settings;
 * info reads those cached settings back. A world argument of global, in any casing, targets
 * global-settings, while any other value must name a loaded world. Tab completion offers
 * sub-commands, living entity names, loaded world names and global depending on the sub-command
 * and argument position.
 */
package brireria.mobManager.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import brireria.mobManager.MobManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;

public class MobSpawnCommand implements CommandExecutor, TabCompleter {

    /**
     * Owner of the config and cached settings; every setting read and write in this class goes
     * through it.
     */
    private final MobManager plugin;

    public MobSpawnCommand(MobManager plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so senders without permission get no help or usage text
        // either.
        if (!sender.hasPermission("mobmanager.admin")) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.no-permission", "&cYou don't have permission."));
            return true;
        }

        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Sub-commands match case-insensitively; anything unknown shows the help.
        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "set" -> handleSetCommand(sender, args);
            case "disable" -> handleToggleCommand(sender, args, false);
            case "enable" -> handleToggleCommand(sender, args, true);
            case "info" -> handleInfoCommand(sender, args);
            case "swap" -> handleSwapCommand(sender, args);
            case "reload" -> {
                // Rereads config.yml from disk, picking up edits made to the file directly.
                plugin.loadSettings();
                plugin.sendMessage(sender, plugin.getConfig().getString("messages.reloaded", "&aConfiguration reloaded."));
            }
            default -> sendHelpMessage(sender);
        }
        // Returning true in every branch keeps Bukkit from printing the plugin.yml usage line,
        // since each handler sends its own usage.
        return true;
    }

    private void handleSetCommand(CommandSender sender, String[] args) {
        // Accepts set, mob and chance, plus an optional world at index 3.
        if (args.length < 3 || args.length > 4) {
            plugin.sendMessage(sender, "&cUsage: /ms set <mob_type> <chance> [world]");
            return;
        }
        String worldName = getWorldFromArgs(args, 3, sender);
        if (worldName == null) return;

        try {
            // The mob is parsed before the number, so when both are invalid only the mob error is
            // shown.
            EntityType type = EntityType.valueOf(args[1].toUpperCase());
            double chance = Double.parseDouble(args[2]);
            // Setting a chance also marks the mob enabled. Example: /ms set zombie 0.5 stores
            // enabled true and spawn-chance 0.5 under global-settings.mob-settings.ZOMBIE.
            plugin.saveMobSetting(worldName, type, true, chance);
            plugin.sendMessage(sender, "&aSet spawn chance for &e" + type.name() + "&a to &f" + chance + " &ain world &6" + worldName);
        } catch (NumberFormatException e) {
            plugin.sendMessage(sender, "&cInvalid number format for chance: " + args[2]);
        } catch (IllegalArgumentException e) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.invalid-mob", "&cInvalid mob type '{mob}'.").replace("{mob}", args[1]));
        }
    }

    private void handleToggleCommand(CommandSender sender, String[] args, boolean enabled) {
        if (args.length < 2 || args.length > 3) {
            plugin.sendMessage(sender, "&cUsage: /ms " + (enabled ? "enable" : "disable") + " <mob_type> [world]");
            return;
        }
        // The optional world sits at index 2 here because toggles take no chance argument.
        String worldName = getWorldFromArgs(args, 2, sender);
        if (worldName == null) return;
        
        try {
            EntityType type = EntityType.valueOf(args[1].toUpperCase());
            // Keeps the chance already in effect and changes only the flag. For a world with no
            // section the resolved value is the global entry, so that global chance is copied into
            // the new world entry; with no entry anywhere 1.0 is stored.
            MobManager.MobSetting currentSetting = plugin.getResolvedMobSetting(worldName, type);
            double currentChance = currentSetting != null ? currentSetting.spawnChance() : 1.0;
            
            plugin.saveMobSetting(worldName, type, enabled, currentChance);
            plugin.sendMessage(sender, "&a" + (enabled ? "Enabled" : "Disabled") + " spawning for &e" + type.name() + " &ain world &6" + worldName);
        } catch (IllegalArgumentException e) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.invalid-mob", "&cInvalid mob type '{mob}'.").replace("{mob}", args[1]));
        }
    }

    private void handleSwapCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.sendMessage(sender, "&cUsage: /ms swap <world> <enable|disable>");
            plugin.sendMessage(sender, "&cUsage: /ms swap <world> <from_mob> <to_mob|none>");
            return;
        }

        // Unlike set, enable and disable, the world is mandatory here and comes first.
        String worldName = args[1];
        if (!worldName.equalsIgnoreCase("global") && Bukkit.getWorld(worldName) == null) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.invalid-world", "&cWorld '{world}' not found.").replace("{world}", worldName));
            return;
        }

        String action = args[2].toLowerCase();

        // Three arguments toggle swapping for the world; four set or remove a single rule.
        if (args.length == 3) {
            if (action.equals("enable")) {
                plugin.saveSwapToggle(worldName, true);
                plugin.sendMessage(sender, "&aMob swapping enabled for world &6" + worldName);
            } else if (action.equals("disable")) {
                plugin.saveSwapToggle(worldName, false);
                plugin.sendMessage(sender, "&cMob swapping disabled for world &6" + worldName);
            } else {
                plugin.sendMessage(sender, "&cInvalid action. Use 'enable' or 'disable'.");
            }
            return;
        }

        if (args.length == 4) {
            try {
                // args[2] must be a mob name in this form; a word such as enable fails valueOf and
                // is reported by the catch below.
                EntityType from = EntityType.valueOf(args[2].toUpperCase());
                // none deletes the rule for the source mob instead of storing a target.
                if (args[3].equalsIgnoreCase("none")) {
                    plugin.removeSwapRule(worldName, from);
                    plugin.sendMessage(sender, "&aRemoved swap rule for &e" + from.name() + " &ain world &6" + worldName);
                } else {
                    EntityType to = EntityType.valueOf(args[3].toUpperCase());
                    plugin.saveSwapRule(worldName, from, to);
                    plugin.sendMessage(sender, "&aSet swap rule in &6" + worldName + "&a: &e" + from.name() + " &a-> &e" + to.name());
                }
            } catch (IllegalArgumentException e) {
                plugin.sendMessage(sender, "&cInvalid mob type specified.");
            }
        }
    }
    
    private void handleInfoCommand(CommandSender sender, String[] args) {
        // With no arguments the global settings are shown; a mob is read from index 2, so it can
        // only be queried after naming a world.
        String worldName = "global";
        if (args.length > 1) {
            worldName = args[1];
        }
        
        if (!worldName.equalsIgnoreCase("global") && Bukkit.getWorld(worldName) == null) {
            plugin.sendMessage(sender, plugin.getConfig().getString("messages.invalid-world", "&cWorld '{world}' not found.").replace("{world}", worldName));
            return;
        }

        if (args.length > 2) {
            try {
                EntityType type = EntityType.valueOf(args[2].toUpperCase());
                // A world that has a section but no entry for this mob yields null and reports no
                // custom settings, even if global has an entry.
                MobManager.MobSetting setting = plugin.getResolvedMobSetting(worldName, type);
                if (setting != null) {
                    String status = setting.enabled() ? "&aEnabled" : "&cDisabled";
                    plugin.sendMessage(sender, "&6Info for &e" + type.name() + "&6 in &b" + worldName + "&6:");
                    // Follow-up lines go out without the prefix so they read as one block under
                    // the prefixed heading.
                    sender.sendMessage("- Status: " + ChatColor.translateAlternateColorCodes('&', status));
                    sender.sendMessage("- Spawn Chance: " + setting.spawnChance());
                } else {
                    plugin.sendMessage(sender, "&cNo custom settings for " + type.name() + " in " + worldName + " (using vanilla).");
                }
            } catch (IllegalArgumentException e) {
                plugin.sendMessage(sender, "&cInvalid mob type.");
            }
            return;
        }

        plugin.sendMessage(sender, "&6--- Mob Settings for " + worldName + " ---");
        // A world with no section lists the global settings under its own name; a world with a
        // section lists only its own entries, not merged with global.
        MobManager.WorldConfig config = worldName.equalsIgnoreCase("global") ? plugin.getGlobalConfig() : plugin.getWorldConfig(worldName).orElse(plugin.getGlobalConfig());
        
        config.mobSettings().forEach((type, setting) -> {
            String status = setting.enabled() ? "&aEnabled" : "&cDisabled";
            sender.sendMessage(ChatColor.YELLOW + type.name() + ": " + ChatColor.translateAlternateColorCodes('&', status) + ChatColor.GRAY + " (Chance: " + setting.spawnChance() + ")");
        });

        plugin.sendMessage(sender, "&6--- Mob Swaps for " + worldName + " ---");
        String swapStatus = config.mobSwaps().enabled() ? "&aEnabled" : "&cDisabled";
        sender.sendMessage("- Status: " + ChatColor.translateAlternateColorCodes('&', swapStatus));
        // Rules are listed even while swapping is disabled, since they stay stored in the config.
        config.mobSwaps().swaps().forEach((from, to) -> sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "- &e" + from.name() + " &7-> &e" + to.name())));
    }

    /**
     * Returns the world argument as typed, global when the argument is absent, or null after
     * messaging the sender when it names no loaded world; callers stop on null. Example: set with
     * three arguments and index 3 gives global.
     */
    private String getWorldFromArgs(String[] args, int index, CommandSender sender) {
        if (args.length > index) {
            String worldName = args[index];
            if (Bukkit.getWorld(worldName) == null && !worldName.equalsIgnoreCase("global")) {
                plugin.sendMessage(sender, plugin.getConfig().getString("messages.invalid-world", "&cWorld '{world}' not found.").replace("{world}", worldName));
                return null;
            }
            return worldName;
        }
        return "global";
    }

    private void sendHelpMessage(CommandSender sender) {
        plugin.sendMessage(sender, "&6MobManager v2.1 Commands:");
        // ChatColor.GOLD is already a section-sign code, so translation only converts the &7 that
        // greys the description.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms set <mob> <chance> [world] &7- Set spawn chance."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms enable <mob> [world] &7- Enable mob spawning."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms disable <mob> [world] &7- Disable mob spawning."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms info [world] [mob] &7- Show spawn settings."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms swap <world> <enable|disable> &7- Toggle swaps."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms swap <world> <from> <to|none> &7- Set a swap rule."));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', ChatColor.GOLD + "/ms reload &7- Reload the config."));
        sender.sendMessage(ChatColor.GRAY + "If [world] is omitted, command applies to 'global' settings.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("mobmanager.admin")) {
            return List.of();
        }
        List<String> completions = new ArrayList<>();
        // The argument being typed, lowercased so the final prefix filter ignores case against the
        // upper-case enum names.
        String input = args[args.length - 1].toLowerCase();

        if (args.length == 1) {
            completions.addAll(Arrays.asList("set", "disable", "enable", "info", "swap", "reload"));
        } else {
            String subCommand = args[0].toLowerCase();
            switch (subCommand) {
                // Argument positions: set takes mob, chance and world at positions 2 to 4; enable
                // and disable take mob and world at 2 and 3.
                case "set", "enable", "disable":
                    if (args.length == 2) completions.addAll(getLivingEntityNames());
                    // Returned directly, so these sample chances skip the prefix filter and
                    // sorting.
                    if (args.length == 3 && subCommand.equals("set")) return List.of("1.0", "0.5", "2.0");
                    if ((args.length == 3 && !subCommand.equals("set")) || args.length == 4) completions.addAll(getWorldNames());
                    break;
                case "info":
                    if (args.length == 2) completions.addAll(getWorldNames());
                    if (args.length == 3) completions.addAll(getLivingEntityNames());
                    break;
                case "swap":
                    if (args.length == 2) completions.addAll(getWorldNames());
                    // At the third position swap accepts either a toggle word or a source mob, so
                    // both kinds are offered.
                    if (args.length == 3) { completions.add("enable"); completions.add("disable"); completions.addAll(getLivingEntityNames()); }
                    if (args.length == 4) { completions.add("none"); completions.addAll(getLivingEntityNames()); }
                    break;
            }
        }
        // Example: /ms info wor gives args info and wor, so only world names starting with wor
        // remain, sorted; global is dropped because it does not match.
        return completions.stream().filter(s -> s.toLowerCase().startsWith(input)).sorted().collect(Collectors.toList());
    }

    /**
     * Only living entity types are offered, as upper-case enum names that EntityType.valueOf
     * accepts directly.
     */
    private List<String> getLivingEntityNames() {
        return Arrays.stream(EntityType.values())
                .filter(EntityType::isAlive)
                .map(Enum::name)
                .collect(Collectors.toList());
    }

    private List<String> getWorldNames() {
        List<String> names = Bukkit.getWorlds().stream()
                .map(World::getName)
                .collect(Collectors.toList());
        // global is appended after the loaded worlds so it can be completed wherever a world
        // argument is expected.
        names.add("global");
        return names;
    }
}
