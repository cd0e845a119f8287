// Stand-in for a Paper server: loads the plug-ins in plugins/ and plays typed lines for players and the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private static final String CONSOLE = "CONSOLE";

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Sender> senders = new HashMap<>(Map.of(CONSOLE, new Sender(CONSOLE)));
    private final File pluginsFolder;

    public Server(final File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static void main(final String[] args) throws Exception {
        final Server server = new Server(new File("plugins"));
        final File[] jars = server.pluginsFolder.listFiles((folder, name) -> name.endsWith(".jar"));
        for (final File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }

        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.equals("stop"); line = input.readLine()) {
            // A line that fits no form is answered with its error.
            try {
                final String reply = server.run(line);
                if (!reply.isEmpty()) {
                    System.out.println(reply);
                }
            } catch (RuntimeException exception) {
                System.out.println(exception);
            }
        }
        server.pluginManager.disablePlugins();
    }

    // Through the loader, so a jar's and the tests' own load alike.
    @SuppressWarnings("unchecked")
    public void load(final ClassLoader loader) throws Exception {
        final Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        final String name = (String) description.get("name");
        final Map<String, PluginCommand> declared = new HashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(command -> declared.put(command, new PluginCommand()));
        commands.putAll(declared);

        final JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), declared);
        pluginManager.enablePlugin(plugin);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String run(final String line) throws ReflectiveOperationException {
        final String[] words = line.split(" ");
        return switch (words[0]) {
            case "join" -> join(words[1]);
            case "hit" -> damage(player(words[1]), words[2]);
            // A shooter who has not joined stands for one that is no player, such as a dispenser.
            case "shoot" -> damage(new Arrow(UUID.randomUUID(),
                    senders.get(words[1]) instanceof Player shooter ? shooter : null), words[2]);
            default -> command(line);
        };
    }

    public Player player(final String name) {
        if (senders.get(name) instanceof Player player) {
            return player;
        }
        throw new IllegalArgumentException("No player named " + name + " has joined.");
    }

    // What NAME, or "CONSOLE", has been sent.
    public List<String> sent(final String name) {
        return senders.get(name).sent;
    }

    private String join(final String name) throws ReflectiveOperationException {
        final OnlinePlayer player = new OnlinePlayer(name);
        senders.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return "";
    }

    // "NAME /pvp ARGS", "/pvp ARGS" at the console, or "NAME tab /pvp ARGS".
    private String command(final String line) {
        final int slash = line.indexOf('/');
        final String[] who = line.substring(0, slash).trim().split(" ");
        final CommandSender sender = who[0].isEmpty() ? senders.get(CONSOLE) : player(who[0]);
        // A trailing space leaves an empty last argument, as in the game.
        final String[] typed = line.substring(slash + 1).split(" ", -1);
        // Only the declared name, exactly as typed, is looked up, and plugin.yml aliases are not
        // registered; Paper lower-cases the label first. An undeclared name gives null here, where
        // Paper answers with an unknown-command message.
        final PluginCommand command = commands.get(typed[0]);
        final String[] args = Arrays.copyOfRange(typed, 1, typed.length);
        if (who.length > 1 && who[1].equals("tab")) {
            return "completions: " + command.tabComplete(sender, typed[0], args);
        }
        // A false return from the executor is dropped here; in Paper it sends the command's usage
        // message from plugin.yml.
        command.execute(sender, typed[0], args);
        return "";
    }

    private String damage(final Entity damager, final String victim) throws ReflectiveOperationException {
        final EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, player(victim));
        pluginManager.callEvent(event);
        return victim + (event.isCancelled() ? " takes no damage" : " takes the damage");
    }

    private record Arrow(UUID getUniqueId, ProjectileSource getShooter) implements Projectile {
    }

    private static class Sender implements CommandSender {
        private final String name;
        private final List<String> sent = new ArrayList<>();

        Sender(final String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(final Component message) {
            receive("chat", message);
        }

        @Override
        public void sendActionBar(final Component message) {
            receive("action bar", message);
        }

        private void receive(final String where, final Component message) {
            final String line = where + ": " + PlainTextComponentSerializer.plainText().serialize(message);
            sent.add(line);
            System.out.println(name + " <- " + line);
        }
    }

    // Offline-mode UUID, so a player keeps their stored state across restarts.
    private static final class OnlinePlayer extends Sender implements Player {
        private final UUID uuid;

        OnlinePlayer(final String name) {
            super(name);
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }
    }
}
