/*
 * Stand-in for the game server, which is not rebuilt here. It does for a plug-in what the server
 * does: it reads plugin.yml from the class path, creates and enables the main class with its data
 * folder, keeps the worlds, the commands and the listeners, and reads console lines.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final List<PluginCommand> commands = new ArrayList<>();
    private JavaPlugin plugin;

    /** The console holds every permission and prints each message on a line, colour codes removed. */
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(message.replaceAll(ChatColor.COLOR_CHAR + "[0-9a-fk-or]", ""));
        }
    };

    /** Plug-ins get their data folder under pluginsFolder. */
    public Server(File pluginsFolder, List<String> worldNames) {
        this.pluginsFolder = pluginsFolder;
        worldNames.forEach(name -> worlds.put(name, new World(this, name)));
        Bukkit.server = this;
    }

    /**
     * Runs the server with the worlds given as arguments, then reads the console: a command line,
     * "spawn world mob [reason]" for the world's own spawning, and "stop".
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("plugins"), args.length > 0 ? List.of(args) : List.of("world", "world_nether", "world_the_end"));
        server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            String[] words = line.strip().split("\\s+");
            if (!words[0].equals("spawn")) {
                if (!words[0].isEmpty() && !server.dispatchCommand(server.console, line)) {
                    System.out.println("Unknown command: " + words[0]);
                }
            } else if (words.length < 3 || server.getWorld(words[1]) == null) {
                System.out.println("Usage: spawn <world> <mob> [reason]; worlds: " + server.worlds.keySet());
            } else {
                try {
                    SpawnReason reason = words.length > 3 ? SpawnReason.valueOf(words[3].toUpperCase()) : SpawnReason.NATURAL;
                    server.spawn(server.getWorld(words[1]), EntityType.valueOf(words[2].toUpperCase()), reason);
                } catch (IllegalArgumentException e) {
                    System.out.println("Unknown mob or spawn reason: " + line.strip());
                }
            }
        }
        server.plugin.onDisable();
    }

    /** Loads and enables the plug-in that plugin.yml on the class path names. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> commands.add(new PluginCommand(command, (List<String>) properties.getOrDefault("aliases", List.of()))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Runs a command line, with or without its leading '/', for the sender. False when no command
     * has that name or alias.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Completes the last word of a command line; a trailing space starts an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Fires a CreatureSpawnEvent through the listeners, prints whether the mob spawned, and returns
     * that.
     */
    public boolean spawn(World world, EntityType type, SpawnReason reason) {
        CreatureSpawnEvent event = new CreatureSpawnEvent(new Location(world), type, reason);
        pluginManager.callEvent(event);
        System.out.println(type + (event.isCancelled() ? " was cancelled in " : " spawned in ") + world.getName() + " (" + reason + ")");
        return !event.isCancelled();
    }

    /** Finds a command by its name or an alias, in any case. */
    public PluginCommand getPluginCommand(String name) {
        return commands.stream()
                .filter(command -> command.getName().equalsIgnoreCase(name) || command.getAliases().stream().anyMatch(name::equalsIgnoreCase))
                .findFirst()
                .orElse(null);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }
}
