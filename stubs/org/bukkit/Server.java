// Stand-in for a Minecraft server running Bukkit: loads the plug-in from plugin.yml, keeps the world,
// the players, ban lists and boss bars, runs scheduled tasks on 20 ticks a second, and passes commands
// and events to the plug-in. Its main is a console: each line is a command, "stop" ends it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * This is a class here, not an interface as in Bukkit; it loads the plug-in named in plugin.yml,
 * runs tasks only when tick is called, and fires join, quit and command events itself.
 */
public class Server {
    private static final Logger LOGGER = Logger.getLogger("Server");

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<BanList.Type, BanList> banLists = new EnumMap<>(BanList.Type.class);
    private final List<BossBar> bossBars = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final JavaPlugin plugin;
    private long currentTick;

    public Server(File directory) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        worlds.add(new World("world"));
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
        String name = (String) description.get("name");
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        for (Object command : declared.keySet()) {
            commands.put(command.toString(), new Command());
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Server server = new Server(new File("."));
        ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor();
        loop.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Type a command (grace help, grace start 60, grace status, ...), or stop.");
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
            String command = line.trim();
            if (!command.isEmpty()) {
                loop.submit(() -> server.dispatchCommand(server.getConsoleSender(), command)).get();
            }
        }
        loop.submit(server::stop).get();
        loop.shutdownNow();
    }

    public void stop() {
        plugin.onDisable();
        tasks.clear();
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextTick > currentTick || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                LOGGER.log(Level.WARNING, "A scheduled task failed", e);
            }
        }
    }

    public void schedule(Runnable runnable, long delay, long period) {
        // A delay of 0 or less still waits one tick, and any period above 0 repeats on that
        // spacing.
        tasks.add(new Task(runnable, currentTick + Math.max(1L, delay), period));
    }

    public void cancelTask(Runnable runnable) {
        tasks.removeIf(task -> task.runnable == runnable);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        if (sender instanceof Player) {
            // Bukkit fires PlayerCommandPreprocessEvent for commands a player types, not from
            // dispatchCommand; here every dispatch by a player sender fires it, and a cancel
            // returns false.
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, "/" + line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
        }
        String[] words = line.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Player join(String name) {
        Player player = new Player(this, name, new Location(worlds.get(0), 0.5, 64, 0.5));
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) {
                return world;
            }
        }
        return null;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public BanList getBanList(BanList.Type type) {
        return banLists.computeIfAbsent(type, key -> new BanList());
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // Colour and style are ignored here, unlike Bukkit, whose bar keeps them.
        BossBar bossBar = new BossBar(title);
        bossBars.add(bossBar);
        return bossBar;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }
}
