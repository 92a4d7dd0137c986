/*
 * Stand-in for the server's API: a place in a world (coordinates are not modelled).
 */
package org.bukkit;

public class Location {

    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
