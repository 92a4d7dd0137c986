/*
 * Stand-in for the server's API: a mob about to spawn, which a listener may cancel.
 */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event {

    private final Location location;
    private final EntityType entityType;
    private final SpawnReason spawnReason;
    private boolean cancelled;

    public CreatureSpawnEvent(Location location, EntityType entityType, SpawnReason spawnReason) {
        this.location = location;
        this.entityType = entityType;
        this.spawnReason = spawnReason;
    }

    public Location getLocation() {
        return location;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Why the mob spawns: NATURAL for the world's own spawning, CUSTOM for a plug-in's. */
    public enum SpawnReason {
        NATURAL, SPAWNER, SPAWNER_EGG, BREEDING, COMMAND, CUSTOM
    }
}
