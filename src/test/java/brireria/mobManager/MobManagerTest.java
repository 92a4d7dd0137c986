/*
 * Exercises the MobManager plug-in end to end: each test writes an optional config.yml, loads the
 * plug-in through Server as plugin.yml directs, then sends command lines through dispatchCommand
 * and spawn events through Server.spawn. It checks the messages sent back, the file on disk and
 * whether spawns were cancelled. start must run before run, spawns or any use of plugin, because
 * it creates the server and enables the plug-in. Each test gets a fresh folder, so no test sees
 * another's config.
 */
package brireria.mobManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in through the stand-in server, as the game server does, and drives it with
 * command lines and spawn events.
 */
class MobManagerTest {

    /**
     * Serves as the plugins folder; the plug-in's data folder is the MobManager directory under
     * it, named from plugin.yml.
     */
    @TempDir
    Path dir;
    Server server;
    MobManager plugin;
    /**
     * Shared by every run call, which clears its messages first so each result holds only that
     * command's replies.
     */
    final Sender admin = new Sender(true);

    /** A command sender that keeps what it is sent. */
    static final class Sender implements CommandSender {
        final boolean admin;
        final List<String> messages = new ArrayList<>();

        Sender(boolean admin) {
            this.admin = admin;
        }

        @Override
        public boolean hasPermission(String permission) {
            // Grants only the exact node mobmanager.admin and only when admin is set; any other
            // node is refused even for an admin.
            return admin && permission.equals("mobmanager.admin");
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }
    }

    /** Starts the server; a non-null yaml is the config.yml already in the data folder. */
    void start(String yaml) throws Exception {
        // The file must exist before loadPlugin, because enabling the plug-in reads the config;
        // with null the plug-in writes its own default file.
        if (yaml != null) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), yaml);
        }
        // The world order here is the order tab completion is expected to list them in, after
        // "global".
        server = new Server(dir.toFile(), List.of("world", "world_nether"));
        plugin = (MobManager) server.loadPlugin();
    }

    Path config() {
        return dir.resolve("MobManager/config.yml");
    }

    /** Runs a command line as the admin and returns what it was sent, one message a line. */
    String run(String line) {
        admin.messages.clear();
        // This only fails when no command has that name or alias; dispatchCommand ignores the
        // executor's own return value.
        assertTrue(server.dispatchCommand(admin, line));
        return String.join("\n", admin.messages);
    }

    boolean spawns(String world, EntityType type) {
        // Returns true when no listener cancelled the event.
        return server.spawn(server.getWorld(world), type, SpawnReason.NATURAL);
    }

    @Test
    void enableWritesTheDefaultConfigAndRegistersCommandAndListener() throws Exception {
        start(null);
        // Expects the bundled default file to be copied byte for byte, read back with the platform
        // charset on both sides.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), Files.readString(config()));
        assertTrue(run("ms set ZOMBIE 0").contains("Set spawn chance"));
        // A natural zombie now being cancelled shows the spawn listener was registered during
        // enable.
        assertFalse(spawns("world", EntityType.ZOMBIE));
        plugin.onDisable();
    }

    @Test
    void oldTopLevelMobSettingsAreMigrated() throws Exception {
        // A file with no config-version is expected to be moved to version 2, with mob-settings
        // placed under global-settings and missing sections filled from defaults.
        start("mob-settings:\n  ZOMBIE:\n    enabled: false\n");
        assertEquals(2, plugin.getConfig().getInt("config-version", 0));
        assertNull(plugin.getConfig().getConfigurationSection("mob-settings"));
        assertFalse(plugin.getConfig().getBoolean("global-settings.mob-settings.ZOMBIE.enabled", true));
        assertFalse(plugin.getConfig().getBoolean("global-settings.mob-swaps.enabled", true));
        assertEquals("&cYou don't have permission.", plugin.getConfig().getString("messages.no-permission"));
        assertFalse(spawns("world", EntityType.ZOMBIE));
    }

    @Test
    void worldSettingsOverrideGlobalMobByMobAndUnknownNamesAreSkipped() throws Exception {
        start("""
                config-version: 2
                global-settings:
                  mob-settings:
                    DRAGONFLY: {enabled: false}
                    zombie: {enabled: false}
                    SKELETON: {enabled: false}
                  mob-swaps: {enabled: true, swaps: {DRAGONFLY: ZOMBIE, PIG: COW}}
                world-settings:
                  world_nether:
                    mob-settings:
                      ZOMBIE: {spawn-chance: 1.0}
                """);
        assertFalse(spawns("world", EntityType.ZOMBIE));
        // The nether zombie spawns despite the global enabled: false, so a world entry for a mob
        // is expected to replace the global entry for that mob; SKELETON has no world entry and
        // falls back to global.
        assertTrue(spawns("world_nether", EntityType.ZOMBIE));
        assertFalse(spawns("world_nether", EntityType.SKELETON));
        // PIG is swapped to COW, so the natural pig is cancelled; the unknown DRAGONFLY keys are
        // skipped without stopping the rest from loading.
        assertFalse(spawns("world", EntityType.PIG));
    }

    @Test
    void naturalSpawnsFollowEnabledAndChance() throws Exception {
        start("""
                config-version: 2
                global-settings:
                  mob-settings:
                    ZOMBIE: {enabled: false}
                    SKELETON: {spawn-chance: 0.0}
                    CREEPER: {spawn-chance: 1.0}
                    SPIDER: {spawn-chance: 0.2}
                """);
        assertFalse(spawns("world", EntityType.ZOMBIE));
        assertFalse(spawns("world", EntityType.SKELETON));
        assertTrue(spawns("world", EntityType.CREEPER));
        // A mob with no entry spawns by default.
        assertTrue(spawns("world", EntityType.PIG));
        // Only natural spawns are filtered; a SPAWNER zombie goes through although ZOMBIE is
        // disabled.
        assertTrue(server.spawn(server.getWorld("world"), EntityType.ZOMBIE, SpawnReason.SPAWNER));
        int spiders = 0;
        for (int i = 0; i < 400; i++) {
            if (spawns("world", EntityType.SPIDER)) spiders++;
        }
        // At 400 tries and chance 0.2 the mean is 80 with a standard deviation of 8, so the window
        // 40 to 120 is five deviations wide each side.
        assertTrue(spiders > 40 && spiders < 120, spiders + " of 400 spiders at chance 0.2");
    }

    @Test
    void swapsReplaceTheMobOnceAndOnlyWhereEnabled() throws Exception {
        start("""
                config-version: 2
                global-settings:
                  mob-swaps: {enabled: true, swaps: {CREEPER: ZOMBIE, ZOMBIE: SKELETON}}
                world-settings:
                  world_nether:
                    mob-swaps: {swaps: {CREEPER: PIG}}
                """);
        List<String> spawned = new ArrayList<>();
        // Registered after the plug-in's own listener; the LOW handler cancels natural zombies,
        // and the MONITOR handler records every spawn left uncancelled.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOW)
            public void onBlock(CreatureSpawnEvent event) {
                if (event.getEntityType() == EntityType.ZOMBIE && event.getSpawnReason() == SpawnReason.NATURAL) event.setCancelled(true);
            }

            @EventHandler(priority = EventPriority.MONITOR)
            public void onSpawn(CreatureSpawnEvent event) {
                if (!event.isCancelled()) spawned.add(event.getEntityType() + " " + event.getSpawnReason());
            }
        }, plugin);
        assertFalse(spawns("world", EntityType.CREEPER));
        // The creeper is cancelled and a ZOMBIE is spawned instead with reason CUSTOM; it is not
        // swapped again to SKELETON, and the LOW handler lets it through because it is not
        // natural.
        assertEquals(List.of("ZOMBIE CUSTOM"), spawned);
        // A natural spawn that another plug-in cancelled first is not swapped.
        assertFalse(spawns("world", EntityType.ZOMBIE));
        // Nothing was recorded, so no SKELETON replaced the zombie another listener had cancelled.
        assertEquals(List.of("ZOMBIE CUSTOM"), spawned);
        // The nether section sets swaps but not enabled, and its creeper spawns unswapped.
        assertTrue(spawns("world_nether", EntityType.CREEPER));
    }

    @Test
    void setSavesAndAppliesAndRejectsBadInput() throws Exception {
        start(null);
        // A lower-case mob name is accepted, and the reply names the world.
        assertTrue(run("ms set zombie 0 world").contains("world"));
        assertTrue(Files.readString(config()).contains("spawn-chance: 0.0"));
        assertFalse(spawns("world", EntityType.ZOMBIE));
        // The world-scoped chance leaves the other world at its default.
        assertTrue(spawns("world_nether", EntityType.ZOMBIE));
        assertTrue(run("ms set ZOMBIE lots").contains("Invalid number format for chance: lots"));
        assertTrue(run("ms set DRAGONFLY 1").contains("Invalid mob type 'DRAGONFLY'."));
        assertTrue(run("ms set ZOMBIE 1 nowhere").contains("World 'nowhere' not found."));
        assertTrue(run("ms set ZOMBIE").contains("Usage: /ms set"));
        // Too few and too many arguments both get the usage line.
        assertTrue(run("ms set ZOMBIE 1 world extra").contains("Usage: /ms set"));
    }

    @Test
    void enableAndDisableKeepTheResolvedChance() throws Exception {
        start(null);
        run("ms set ZOMBIE 0.3");
        assertTrue(run("ms disable ZOMBIE world").contains("Disabled spawning"));
        // The chance of 0.3 was set globally; disabling in world keeps it in the resolved setting.
        assertEquals(new MobManager.MobSetting(false, 0.3), plugin.getResolvedMobSetting("world", EntityType.ZOMBIE));
        assertFalse(spawns("world", EntityType.ZOMBIE));
        run("ms enable ZOMBIE world");
        assertEquals(new MobManager.MobSetting(true, 0.3), plugin.getResolvedMobSetting("world", EntityType.ZOMBIE));
        run("ms enable PIG");
        // "global" names the global scope; PIG had no entry, so enabling it is expected to give
        // chance 1.0.
        assertEquals(new MobManager.MobSetting(true, 1.0), plugin.getResolvedMobSetting("global", EntityType.PIG));
        assertTrue(run("ms enable").contains("Usage: /ms enable"));
    }

    @Test
    void infoListsSettingsAndOneMob() throws Exception {
        start(null);
        run("ms set ZOMBIE 0.5");
        String listing = run("ms info");
        assertTrue(listing.contains("ZOMBIE: ") && listing.contains("(Chance: 0.5)") && listing.contains("Mob Swaps for global"));
        assertTrue(run("ms info world ZOMBIE").contains("- Spawn Chance: 0.5"));
        assertTrue(run("ms info world PIG").contains("No custom settings for PIG in world"));
        // Compare with set, which words the same case as "Invalid mob type 'DRAGONFLY'.".
        assertTrue(run("ms info world DRAGONFLY").contains("Invalid mob type."));
        assertTrue(run("ms info nowhere").contains("World 'nowhere' not found."));
    }

    @Test
    void swapCommandTogglesSetsAndRemovesRules() throws Exception {
        start(null);
        // Swaps must be turned on for the world before a rule takes effect.
        run("ms swap world enable");
        assertTrue(run("ms swap world CREEPER ZOMBIE").contains("CREEPER"));
        assertFalse(spawns("world", EntityType.CREEPER));
        // "none" removes the rule for CREEPER.
        run("ms swap world CREEPER none");
        assertTrue(spawns("world", EntityType.CREEPER));
        run("ms swap world CREEPER ZOMBIE");
        run("ms swap world disable");
        // Disabling keeps the rule but stops it applying.
        assertTrue(spawns("world", EntityType.CREEPER));
        assertTrue(run("ms swap world explode").contains("Invalid action"));
        assertTrue(run("ms swap world DRAGONFLY ZOMBIE").contains("Invalid mob type specified."));
        assertTrue(run("ms swap nowhere enable").contains("World 'nowhere' not found."));
        assertTrue(run("ms swap world").contains("Usage: /ms swap"));
    }

    @Test
    void reloadReadsTheFileAgain() throws Exception {
        start(null);
        // Depends on the default file containing the literal text "mob-settings: {}"; without it
        // the replace changes nothing and the zombie still spawns.
        Files.writeString(config(), Files.readString(config()).replace("mob-settings: {}", "mob-settings: {ZOMBIE: {enabled: false}}"));
        assertTrue(run("ms reload").contains("Configuration reloaded."));
        assertFalse(spawns("world", EntityType.ZOMBIE));
    }

    @Test
    void helpOnNoArgumentsAndUnknownSubcommand() throws Exception {
        start(null);
        String help = run("mobspawn");
        // The ampersand codes are expected to be turned into section-sign codes, so no raw "&7"
        // remains.
        assertTrue(help.contains("/ms set <mob> <chance> [world] \u00A77- Set spawn chance."));
        assertFalse(help.contains("&7"));
        // The leading slash is stripped by the dispatcher, and an unknown subcommand gives the
        // same help as no arguments.
        assertEquals(help, run("/ms dance"));
    }

    @Test
    void senderWithoutPermissionIsRefused() throws Exception {
        start(null);
        Sender player = new Sender(false);
        server.dispatchCommand(player, "ms disable ZOMBIE");
        // The refusal is the only message: the default prefix, a reset code, then the
        // no-permission text.
        assertEquals(List.of("\u00A78[\u00A7aMobManager\u00A78] \u00A7r\u00A7cYou don't have permission."), player.messages);
        assertTrue(spawns("world", EntityType.ZOMBIE));
        // A sender without permission gets no completions at all.
        assertEquals(List.of(), server.tabComplete(player, "ms "));
    }

    @Test
    void tabCompletion() throws Exception {
        start(null);
        assertEquals(List.of("disable", "enable", "info", "reload", "set", "swap"), server.tabComplete(admin, "ms "));
        // ARROW is left out, as it is not alive; the mobs are in alphabetical order.
        assertEquals(List.of("COW", "CREEPER", "PIG", "SKELETON", "SPIDER", "ZOMBIE"), server.tabComplete(admin, "ms set "));
        // Prefix matching ignores case, so "s" matches SKELETON and SPIDER.
        assertEquals(List.of("SKELETON", "SPIDER"), server.tabComplete(admin, "ms enable s"));
        assertEquals(List.of("global", "world", "world_nether"), server.tabComplete(admin, "ms disable PIG "));
        assertEquals(List.of("world", "world_nether"), server.tabComplete(admin, "ms set PIG 1 W"));
        // Chance suggestions keep this fixed order rather than being sorted.
        assertEquals(List.of("1.0", "0.5", "2.0"), server.tabComplete(admin, "ms set PIG "));
        // For the swap command, mob names come first, then the actions.
        assertEquals(List.of("COW", "CREEPER", "PIG", "SKELETON", "SPIDER", "ZOMBIE", "disable", "enable"), server.tabComplete(admin, "ms swap world "));
        assertEquals(List.of("none"), server.tabComplete(admin, "ms swap world PIG n"));
    }

    @Test
    void messagesComeFromTheFile() throws Exception {
        start("""
                config-version: 2
                messages:
                  prefix: '&9<MM> '
                  reloaded: 'Done'
                  invalid-world: 'No world {world}'
                """);
        // The prefix from the file replaces the default, with &9 translated, and the reply is
        // exactly one message.
        assertEquals("\u00A79<MM> Done", run("ms reload"));
        // {world} in the message is filled with the name the sender typed.
        assertEquals("\u00A79<MM> No world nowhere", run("ms info nowhere"));
    }
}
