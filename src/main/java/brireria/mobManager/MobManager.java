/*
 * Loads mob spawn settings and mob swap rules from the plugin's YAML config into immutable
 * records. It keeps one global set plus optional per-world sets keyed by world name. On enable it
 * writes the bundled config if none exists, migrates a version 1 layout and parses everything,
 * then registers the spawn listener and the mobspawn command, which read settings back through the
 * resolve methods. Each save method writes one value into the in-memory config, saves it to disk
 * and reparses the whole file, so the cached records follow the file after every change.
 */
package brireria.mobManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import brireria.mobManager.commands.MobSpawnCommand;
import brireria.mobManager.listeners.MobSpawnListener;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public final class MobManager extends JavaPlugin {

    /**
     * Config layout version this code writes; a file reporting a lower config-version is migrated
     * on enable and then stamped with this value.
     */
    private static final int LATEST_CONFIG_VERSION = 2;
    /**
     * Settings parsed from global-settings; not null after loadSettings, since a missing section
     * yields an empty config with swaps off. Worlds with no section of their own are answered from
     * here.
     */
    private WorldConfig globalConfig;

    /**
     * Per-mob entry: whether spawning is allowed and the spawn-chance value, which defaults to 1.0
     * when the key is absent.
     */
    public record MobSetting(boolean enabled, double spawnChance) {}
    public record MobSwapConfig(boolean enabled, Map<EntityType, EntityType> swaps) {}
    public record WorldConfig(Map<EntityType, MobSetting> mobSettings, MobSwapConfig mobSwaps) {}

    /**
     * World name to that world's own settings, filled only from world-settings sections and
     * cleared on every load, so worlds removed from the file disappear.
     */
    private final Map<String, WorldConfig> worldConfigs = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        updateConfigIfNeeded();
        loadSettings();

        getServer().getPluginManager().registerEvents(new MobSpawnListener(this), this);

        MobSpawnCommand mobSpawnCommand = new MobSpawnCommand(this);
        getCommand("mobspawn").setExecutor(mobSpawnCommand);
        getCommand("mobspawn").setTabCompleter(mobSpawnCommand);

        getLogger().info("MobManager v2.1 has been enabled successfully.");
    }

    @Override
    public void onDisable() {
        getLogger().info("MobManager has been disabled.");
    }

    private void updateConfigIfNeeded() {
        // A file without config-version is treated as version 1.
        int currentVersion = getConfig().getInt("config-version", 1);
        if (currentVersion < LATEST_CONFIG_VERSION) {
            getLogger().info("Old config version (v" + currentVersion + ") detected. Upgrading to v" + LATEST_CONFIG_VERSION + "...");
            if (currentVersion == 1) {
                ConfigurationSection oldMobSettings = getConfig().getConfigurationSection("mob-settings");
                if (oldMobSettings != null) {
                    // Version 1 kept mob-settings at the top level; moving it under
                    // global-settings keeps those values in force as global settings.
                    getConfig().set("global-settings.mob-settings", oldMobSettings);
                    getConfig().set("mob-settings", null);
                    getLogger().info("Migrated existing mob settings to the new global-settings format.");
                }
                // Fills in keys that exist in the bundled defaults but are missing from the file,
                // so the saved file gains the newer layout.
                getConfig().options().copyDefaults(true);
            }
            getConfig().set("config-version", LATEST_CONFIG_VERSION);
            saveConfig();
            getLogger().info("Configuration successfully updated.");
        }
    }

    public void loadSettings() {
        worldConfigs.clear();
        // Rereads the file from disk, so callers must save in-memory changes first or they are
        // discarded.
        reloadConfig();

        globalConfig = loadConfigFromSection(getConfig().getConfigurationSection("global-settings"));
        getLogger().info("Loaded global settings.");

        ConfigurationSection worldsSection = getConfig().getConfigurationSection("world-settings");
        if (worldsSection != null) {
            // Each direct child of world-settings is taken as a world name; a child that is not a
            // section is skipped.
            for (String worldName : worldsSection.getKeys(false)) {
                ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldName);
                if (worldSection != null) {
                    worldConfigs.put(worldName, loadConfigFromSection(worldSection));
                    getLogger().info("Loaded settings for world: " + worldName);
                }
            }
        }
    }

    private WorldConfig loadConfigFromSection(ConfigurationSection section) {
        if (section == null) {
            return new WorldConfig(Collections.emptyMap(), new MobSwapConfig(false, Collections.emptyMap()));
        }

        Map<EntityType, MobSetting> mobSettings = new HashMap<>();
        ConfigurationSection mobSettingsSection = section.getConfigurationSection("mob-settings");
        if (mobSettingsSection != null) {
            for (String mobName : mobSettingsSection.getKeys(false)) {
                try {
                    // Names match case-insensitively against EntityType, so zombie becomes ZOMBIE;
                    // an unknown name throws, and only that entry is logged and skipped.
                    EntityType type = EntityType.valueOf(mobName.toUpperCase());
                    boolean enabled = mobSettingsSection.getBoolean(mobName + ".enabled", true);
                    double chance = mobSettingsSection.getDouble(mobName + ".spawn-chance", 1.0);
                    mobSettings.put(type, new MobSetting(enabled, chance));
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid mob type '" + mobName + "' in section '" + section.getName() + "'. Skipping.");
                }
            }
        }

        Map<EntityType, EntityType> swaps = new HashMap<>();
        // Swapping stays off unless enabled, though the rules below are still parsed.
        boolean swapsEnabled = section.getBoolean("mob-swaps.enabled", false);
        ConfigurationSection swapsSection = section.getConfigurationSection("mob-swaps.swaps");
        if (swapsSection != null) {
            for (String fromMobStr : swapsSection.getKeys(false)) {
                // Each rule is a key-value pair such as ZOMBIE: HUSK; if either side fails to
                // parse, only that rule is dropped.
                String toMobStr = swapsSection.getString(fromMobStr);
                try {
                    EntityType fromType = EntityType.valueOf(fromMobStr.toUpperCase());
                    EntityType toType = EntityType.valueOf(toMobStr.toUpperCase());
                    swaps.put(fromType, toType);
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Invalid mob type in swap '" + fromMobStr + " -> " + toMobStr + "' in section '" + section.getName() + "'. Skipping.");
                }
            }
        }
        return new WorldConfig(mobSettings, new MobSwapConfig(swapsEnabled, swaps));
    }

    public void saveMobSetting(String worldName, EntityType type, boolean enabled, double chance) {
        // Example: world nether with ZOMBIE gives world-settings.nether.mob-settings.ZOMBIE, while
        // global in any casing gives global-settings.mob-settings.ZOMBIE.
        String path = (worldName.equalsIgnoreCase("global") ? "global-settings" : "world-settings." + worldName) + ".mob-settings." + type.name();
        getConfig().set(path + ".enabled", enabled);
        getConfig().set(path + ".spawn-chance", chance);
        // Save must come before reload: loadSettings rereads the file, so swapping these steps
        // would lose the change.
        saveConfig();
        loadSettings();
    }

    public void saveSwapToggle(String worldName, boolean enabled) {
        String path = (worldName.equalsIgnoreCase("global") ? "global-settings" : "world-settings." + worldName) + ".mob-swaps.enabled";
        getConfig().set(path, enabled);
        saveConfig();
        loadSettings();
    }
    
    public void saveSwapRule(String worldName, EntityType from, EntityType to) {
        String path = (worldName.equalsIgnoreCase("global") ? "global-settings" : "world-settings." + worldName) + ".mob-swaps.swaps." + from.name();
        getConfig().set(path, to.name());
        saveConfig();
        loadSettings();
    }

    public void removeSwapRule(String worldName, EntityType from) {
        String path = (worldName.equalsIgnoreCase("global") ? "global-settings" : "world-settings." + worldName) + ".mob-swaps.swaps." + from.name();
        // Setting the key to null deletes the rule from the file.
        getConfig().set(path, null);
        saveConfig();
        loadSettings();
    }
    
    public WorldConfig getGlobalConfig() {
        return globalConfig;
    }

    public Optional<WorldConfig> getWorldConfig(String worldName) {
        return Optional.ofNullable(worldConfigs.get(worldName));
    }

    /**
     * A world with its own section answers alone: if that section lacks the type the result is
     * null, not the global entry. Only worlds with no section fall back to the global map, which
     * also gives null for unlisted types.
     */
    public MobSetting getResolvedMobSetting(String worldName, EntityType type) {
        return getWorldConfig(worldName)
                .map(wc -> wc.mobSettings().get(type))
                .orElse(globalConfig.mobSettings().get(type));
    }

    /**
     * A world section replaces the global swap config as a whole, including its enabled flag, even
     * when that section defines no mob-swaps.
     */
    public MobSwapConfig getResolvedSwapConfig(String worldName) {
        return getWorldConfig(worldName)
                .map(WorldConfig::mobSwaps)
                .orElse(globalConfig.mobSwaps());
    }

    public void sendMessage(CommandSender sender, String message) {
        // Prefix and message both have & codes turned into chat colours; the prefix is reread from
        // the config on every call.
        String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.prefix", "&8[&aMobManager&8] &r"));
        sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
    }
}
