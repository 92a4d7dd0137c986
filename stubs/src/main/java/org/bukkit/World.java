/*
 * Stand-in for the server's API: a loaded world, known by its name.
 */
package org.bukkit;

import java.util.Arrays;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;

public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Spawns the mob of the given class as the server does when a plug-in asks: the listeners see
     * a CreatureSpawnEvent with reason CUSTOM, and may cancel it. The entity itself is not modelled.
     */
    public void spawn(Location location, Class<? extends Entity> clazz) {
        EntityType type = Arrays.stream(EntityType.values())
                .filter(t -> t.getEntityClass() == clazz)
                .findFirst()
                .orElseThrow();
        server.spawn(location.getWorld(), type, SpawnReason.CUSTOM);
    }
}
