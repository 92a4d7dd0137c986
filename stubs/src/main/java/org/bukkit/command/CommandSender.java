/*
 * Stand-in for the server's API: whoever runs a command, such as the console or a player.
 */
package org.bukkit.command;

public interface CommandSender {

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
