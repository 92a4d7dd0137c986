/*
 * Stand-in for the server's API: runs a command for a sender.
 */
package org.bukkit.command;

public interface CommandExecutor {

    /** label is the name or alias as typed; args are the words after it. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
