/*
 * Filters and alters natural creature spawns per world, using configuration looked up through the
 * plugin. The world's swap table is checked first, and a matching type cancels the event and
 * spawns the replacement instead. Otherwise a per-mob setting can block the spawn outright or let
 * it through only with a given probability. Mobs without a setting spawn as usual.
 */
package brireria.mobManager.listeners;

import java.util.Random;

import brireria.mobManager.MobManager;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public class MobSpawnListener implements Listener {

    private final MobManager plugin;
    private final Random random = new Random();

    public MobSpawnListener(MobManager plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Only customise natural spawns that no earlier listener has cancelled
        if (event.isCancelled() || event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL) return;

        String worldName = event.getLocation().getWorld().getName();
        EntityType originalType = event.getEntityType();

        // 1. Swap check
        MobManager.MobSwapConfig swapConfig = plugin.getResolvedSwapConfig(worldName);
        if (swapConfig != null && swapConfig.enabled()) {
            EntityType swappedTo = swapConfig.swaps().get(originalType);
            if (swappedTo != null) {
                // Cancel original and spawn replacement
                event.setCancelled(true);
                // The replacement is spawned by the plugin rather than naturally, so its own spawn
                // event fails the NATURAL check above and is not swapped again.
                event.getLocation().getWorld().spawn(event.getLocation(), swappedTo.getEntityClass());
                return; // Don't apply further rules to a swapped entity
            }
        }

        // 2. Settings check
        MobManager.MobSetting setting = plugin.getResolvedMobSetting(worldName, originalType);
        if (setting == null) return; // No config for this mob = vanilla behaviour

        if (!setting.enabled()) {
            event.setCancelled(true);
            return;
        }

        if (setting.spawnChance() < 1.0) {
            // nextDouble returns a value in [0, 1), so a chance of 0.25 cancels every roll above
            // 0.25 and keeps about a quarter of spawns.
            if (random.nextDouble() > setting.spawnChance()) {
                event.setCancelled(true);
            }
        }
    }
}
