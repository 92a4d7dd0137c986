/*
 * Stand-in for the server's API: the type of every entity class.
 */
package org.bukkit.entity;

public interface Entity {
}
