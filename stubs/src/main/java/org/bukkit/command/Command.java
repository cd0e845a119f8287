// Stand-in for Paper's API: a command that a plug-in declares.
package org.bukkit.command;

public class Command {
}
