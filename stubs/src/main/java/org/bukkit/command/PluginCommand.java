// Stand-in for Paper's API: a command from plugin.yml, run by the executor its plug-in sets.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(final TabCompleter completer) {
        this.completer = completer;
    }

    public void execute(final CommandSender sender, final String label, final String[] args) {
        executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(final CommandSender sender, final String alias, final String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }
}
