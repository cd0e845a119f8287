// Stand-in for Paper's API: whoever types a command, sent messages through Adventure.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
}
