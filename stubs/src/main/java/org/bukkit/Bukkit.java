/*
 * Stand-in for the server's API: the static door to the one running Server.
 */
package org.bukkit;

import java.util.List;

public final class Bukkit {

    /** Set by the Server when it is created. */
    static Server server;

    private Bukkit() {
    }

    /** Returns null for an unknown name. */
    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
