/*
 * Stand-in for the server's API: the order in which handlers see an event, first to last.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
