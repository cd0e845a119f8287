// Stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Adds no methods here, unlike Bukkit's Player.
 */
public interface Player extends Entity, CommandSender, ProjectileSource {
}
