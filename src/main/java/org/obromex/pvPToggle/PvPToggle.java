/*
 * Gives each player an opt-in PvP flag on a Bukkit/Paper server; the flag is stored in a YAML file
 * in the plugin's data folder, keyed by UUID, and defaults to off. The /pvp subcommands all change
 * the flag through setPvpState, which blocks a change during a 30-second cooldown and blocks
 * switching off while the player is combat-tagged. The damage listener cancels
 * player-versus-player hits, melee or projectile, unless both players have the flag on. When a hit
 * is allowed, it stamps both players' combat time. Cooldown and combat times live only in memory,
 * while flags are saved after every change and again on shutdown.
 */
package org.obromex.pvPToggle;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Stream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.jetbrains.annotations.NotNull;

public final class PvPToggle extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Minimum gap between successful state changes; the help text states 30 seconds as literal
     * words, so changing this value means editing that message too.
     */
    private static final long COOLDOWN_MILLIS = 30_000L;
    /**
     * How long after the latest allowed PvP hit a player may not switch PvP off.
     */
    private static final long COMBAT_DISABLE_MILLIS = 30_000L;
    /**
     * YAML section under which each flag is stored as "players.<uuid>".
     */
    private static final String PLAYER_DATA_PATH = "players";

    /**
     * Epoch milliseconds of each player's last successful state change, kept in memory only, so
     * restarting the server clears every cooldown.
     */
    private final Map<UUID, Long> lastToggleTimes = new HashMap<>();
    /**
     * Epoch milliseconds of the last allowed PvP hit a player was part of, as either attacker or
     * victim.
     */
    private final Map<UUID, Long> lastCombatTimes = new HashMap<>();
    private File dataFile;
    private FileConfiguration playerData;

    @Override
    public void onEnable() {
        // Loads before anything is registered, so playerData is set before any command or event
        // can read a flag.
        loadPlayerData();

        PluginCommand pvpCommand = getCommand("pvp");
        // getCommand returns null when the command is not declared in plugin.yml; returning early
        // skips the executor and listener registration.
        if (pvpCommand == null) {
            getLogger().severe("Command 'pvp' is missing from plugin.yml.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        pvpCommand.setExecutor(this);
        pvpCommand.setTabCompleter(this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        savePlayerData();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String @NotNull [] args) {
        // Flags are keyed by player UUID, so the console and other non-player senders only get an
        // error.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use this command.", NamedTextColor.RED));
            return true;
        }

        if (args.length != 1) {
            sendUsage(player);
            return true;
        }

        // Locale.ROOT keeps case folding independent of the server locale, so "ON" matches "on".
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        switch (subcommand) {
            case "help" -> sendHelp(player);
            // Toggle asks for the opposite of the stored flag, so it passes through the same
            // combat and cooldown checks as on and off.
            case "toggle" -> setPvpState(player, !isPvpEnabled(player.getUniqueId()));
            case "on" -> setPvpState(player, true);
            case "off" -> setPvpState(player, false);
            default -> sendUsage(player);
        }

        // Always returning true stops Bukkit from printing the plugin.yml usage text, since
        // sendUsage already covers bad input.
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias,
            @NotNull String @NotNull [] args) {
        // Suggests only for the first argument by prefix, e.g. "o" gives on and off, and an empty
        // argument gives all four.
        if (args.length == 1) {
            String input = args[0].toLowerCase(Locale.ROOT);
            return Stream.of("help", "toggle", "on", "off")
                    .filter(option -> option.startsWith(input))
                    .toList();
        }

        return List.of();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        sendPvpActionBar(event.getPlayer());
    }

    /**
     * With ignoreCancelled, hits already cancelled elsewhere never reach this handler, so they
     * neither show the blocked message nor combat-tag anyone.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerDamagePlayer(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }

        // Damage not traceable to a player, such as a mob attack, is left untouched.
        Player attacker = getAttackingPlayer(event.getDamager());
        if (attacker == null) {
            return;
        }

        // A player with no stored entry counts as off, so one opted-out side is enough to cancel;
        // only the attacker is told.
        if (!isPvpEnabled(attacker.getUniqueId()) || !isPvpEnabled(victim.getUniqueId())) {
            event.setCancelled(true);
            attacker.sendActionBar(Component.text("PvP is disabled for one of you.", NamedTextColor.RED));
            return;
        }

        // Both players get the same timestamp, so every allowed hit restarts the 30-second window
        // for each of them.
        long now = System.currentTimeMillis();
        lastCombatTimes.put(attacker.getUniqueId(), now);
        lastCombatTimes.put(victim.getUniqueId(), now);
    }

    private void loadPlayerData() {
        // A folder that cannot be created is only logged; loading continues and the file steps
        // below log their own failures.
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Could not create plugin data folder.");
        }

        dataFile = new File(getDataFolder(), "pvp-data.yml");
        if (!dataFile.exists()) {
            try {
                if (!dataFile.createNewFile()) {
                    getLogger().warning("Could not create pvp-data.yml.");
                }
            } catch (IOException exception) {
                getLogger().log(Level.SEVERE, "Could not create pvp-data.yml.", exception);
            }
        }

        // An empty or new file leaves every flag reading as off.
        playerData = YamlConfiguration.loadConfiguration(dataFile);
    }

    private void savePlayerData() {
        // Skips saving if loading never assigned the file or configuration.
        if (playerData == null || dataFile == null) {
            return;
        }

        try {
            playerData.save(dataFile);
        } catch (IOException exception) {
            getLogger().log(Level.SEVERE, "Could not save PvP data.", exception);
        }
    }

    private boolean isPvpEnabled(UUID uuid) {
        // Reads "players.<uuid>", with false as the default, so unseen players start with PvP off.
        return playerData.getBoolean(PLAYER_DATA_PATH + "." + uuid, false);
    }

    private void setPvpState(Player player, boolean enabled) {
        UUID uuid = player.getUniqueId();
        boolean currentState = isPvpEnabled(uuid);
        // A request for the current state only reports it and refreshes the action bar, leaving
        // the cooldown unstarted.
        if (currentState == enabled) {
            player.sendMessage(Component.text("PvP is already " + formatState(enabled) + ".", statusColor(enabled)));
            sendPvpActionBar(player);
            return;
        }

        long now = System.currentTimeMillis();
        // The combat check applies only to switching off; switching on is limited by the cooldown
        // alone.
        if (!enabled && isCombatTagged(uuid, now)) {
            long remainingSeconds = getRemainingCombatSeconds(uuid, now);
            player.sendMessage(Component.text(
                    "You are in combat. Wait " + remainingSeconds + "s before disabling PvP.",
                    NamedTextColor.RED));
            return;
        }

        // A missing entry defaults to 0, which makes elapsed huge, so a player's first change
        // always passes the cooldown.
        long lastToggle = lastToggleTimes.getOrDefault(uuid, 0L);
        long elapsed = now - lastToggle;
        if (elapsed < COOLDOWN_MILLIS) {
            // Round the remaining time up to whole seconds
            long remainingSeconds = (COOLDOWN_MILLIS - elapsed + 999L) / 1000L;
            player.sendMessage(Component.text(
                    "Wait " + remainingSeconds + "s before changing PvP again.",
                    NamedTextColor.RED));
            return;
        }

        // The flag is written to disk right away, so the change survives even if the server stops
        // without onDisable running.
        playerData.set(PLAYER_DATA_PATH + "." + uuid, enabled);
        lastToggleTimes.put(uuid, now);
        savePlayerData();

        player.sendMessage(Component.text("PvP is now " + formatState(enabled) + ".", statusColor(enabled)));
        sendPvpActionBar(player);
    }

    private boolean isCombatTagged(UUID uuid, long now) {
        long lastCombat = lastCombatTimes.getOrDefault(uuid, 0L);
        // A player with no recorded hit has lastCombat 0 and so is never tagged.
        return now - lastCombat < COMBAT_DISABLE_MILLIS;
    }

    private long getRemainingCombatSeconds(UUID uuid, long now) {
        long lastCombat = lastCombatTimes.getOrDefault(uuid, 0L);
        long remainingMillis = COMBAT_DISABLE_MILLIS - (now - lastCombat);
        // Rounds up to whole seconds, e.g. a last hit 4,500 ms ago leaves 25,500 ms, shown as 26
        // seconds.
        return Math.max(1L, (remainingMillis + 999L) / 1000L);
    }

    /**
     * Returns the player behind the damage, either directly or as a projectile's shooter;
     * projectiles from other sources yield null, so their hits are ignored.
     */
    private Player getAttackingPlayer(Entity damager) {
        if (damager instanceof Player player) {
            return player;
        }

        if (damager instanceof Projectile projectile) {
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player player) {
                return player;
            }
        }

        return null;
    }

    private void sendUsage(Player player) {
        player.sendMessage(Component.text("Usage: /pvp <help|toggle|on|off>", NamedTextColor.YELLOW));
    }

    private void sendHelp(Player player) {
        player.sendMessage(Component.text("PvPToggle Help", NamedTextColor.GOLD));
        player.sendMessage(Component.text("/pvp help", NamedTextColor.YELLOW)
                .append(Component.text(" - Shows this help menu.", NamedTextColor.WHITE)));
        player.sendMessage(Component.text("/pvp toggle", NamedTextColor.YELLOW)
                .append(Component.text(" - Switches PvP on or off.", NamedTextColor.WHITE)));
        player.sendMessage(Component.text("/pvp on", NamedTextColor.YELLOW)
                .append(Component.text(" - Enables your PvP.", NamedTextColor.WHITE)));
        player.sendMessage(Component.text("/pvp off", NamedTextColor.YELLOW)
                .append(Component.text(" - Disables your PvP.", NamedTextColor.WHITE)));
        // Reads the stored flag once for the text and once for the colour.
        player.sendMessage(Component.text("Your PvP is currently " + formatState(isPvpEnabled(player.getUniqueId())) + ".", statusColor(isPvpEnabled(player.getUniqueId()))));
        player.sendMessage(Component.text("New players start with PvP OFF.", NamedTextColor.GRAY));
        player.sendMessage(Component.text("PvP damage only works when both players have PvP ON.", NamedTextColor.GRAY));
        player.sendMessage(Component.text("Changing PvP has a 30 second cooldown.", NamedTextColor.GRAY));
        player.sendMessage(Component.text("After PvP combat, each hit resets a 30 second timer before PvP can be disabled.", NamedTextColor.GRAY));
    }

    /**
     * Shows the stored state on the action bar and is called on join and after every /pvp on, off
     * or toggle that reaches a state check.
     */
    private void sendPvpActionBar(Player player) {
        boolean enabled = isPvpEnabled(player.getUniqueId());
        player.sendActionBar(Component.text("PvP: " + formatState(enabled), statusColor(enabled)));
    }

    private String formatState(boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    private NamedTextColor statusColor(boolean enabled) {
        return enabled ? NamedTextColor.GREEN : NamedTextColor.RED;
    }
}
