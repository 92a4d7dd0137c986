/*
 * Stand-in for the server's API: suggests the word being typed in a command.
 */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** args are the words after the command; the last one is the word being typed. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
