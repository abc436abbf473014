// Stand-in of the Paper server: loads the plug-in, runs 20 ticks a second and takes console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Here the server is itself the scheduler, while in Paper Server is an interface and getScheduler
 * returns a separate BukkitScheduler.
 */
public class Server implements BukkitScheduler {
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public final Economy economy;
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private JavaPlugin plugin;
    private long tick;
    private long waitUntil;
    private boolean stopped;

    public Server(File root, boolean vault, boolean papi) {
        this.root = root;
        this.economy = vault ? new Economy() : null;
        if (vault) {
            pluginManager.addPlugin("Vault", new JavaPlugin());
            servicesManager.register(Economy.class, economy);
        }
        if (papi) pluginManager.addPlugin("PlaceholderAPI", new JavaPlugin());
        Bukkit.server = this;
    }

    public static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))), new File(root, "plugins/" + name), commands.keySet());
        pluginManager.addPlugin(name, plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(OfflinePlayer::isOnline).toList(); }
    /**
     * This finds a player by exact name through the offline UUID and still returns them after
     * quit. Paper's getPlayer(String) only returns online players and also matches name prefixes.
     */
    public Player getPlayer(String name) { return players.get(offlineId(name)); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer known = players.get(id);
        return known != null ? known : new OfflinePlayer(id, null);
    }

    private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public Player join(String name, Double money) {
        Player player = players.computeIfAbsent(offlineId(name), id -> new Player(id, name));
        ((OfflinePlayer) player).online = true;
        if (money != null && economy != null) economy.depositPlayer(player, money - economy.getBalance(player));
        return player;
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin == null || !plugin.isEnabled() ? null : plugin.getCommand(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Comando desconocido: /" + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // One console line, as in the table of DESIGN.md
    public void line(String line) {
        String first = line.strip().split(" ")[0];
        String rest = line.stripLeading().substring(first.length()).stripLeading();
        String[] args = rest.split(" ");
        switch (first) {
            case "join" -> join(args[0], args.length > 1 ? Double.valueOf(args[1]) : null);
            case "quit" -> {
                Player player = getPlayer(args[0]);
                player.closeInventory();
                ((OfflinePlayer) player).online = false;
                pluginManager.callEvent(new PlayerQuitEvent(player));
            }
            case "op" -> getPlayer(args[0]).setOp(true);
            case "perm" -> getPlayer(args[0]).addPermission(args[1]);
            case "money" -> console.sendMessage(args[0] + ": " + String.format("%.2f", economy.getBalance(getPlayer(args[0]))));
            case "wait" -> waitUntil = tick + Long.parseLong(args[0]);
            case "stop" -> stop();
            default -> {
                if (first.startsWith("/")) dispatch(console, line.strip().substring(1));
                else playerLine(getPlayer(first), rest);
            }
        }
    }

    private void playerLine(Player player, String action) {
        String word = action.split(" ")[0];
        String text = action.substring(word.length()).stripLeading();
        if (word.startsWith("/")) {
            player.performCommand(action.substring(1));
        } else if (word.equals("chat")) {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        } else if (word.equals("click") && player.getOpenInventory() != null) {
            pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(text.strip())));
        } else if (word.equals("close")) {
            player.closeInventory();
        } else if (word.equals("view")) {
            print(player.getOpenInventory() == null ? "[" + player.getName() + "] (ningún menú abierto)" : player.getOpenInventory().getTopInventory().toString());
        } else if (word.equals("tab")) {
            String[] words = text.substring(1).split(" ", -1);
            PluginCommand command = plugin.getCommand(words[0].toLowerCase());
            List<String> options = command == null ? List.of() : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
            print("[" + player.getName() + "|tab] " + String.join(" ", options));
        }
    }

    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            try {
                // A task that throws is removed here, while Paper logs the error and keeps a
                // repeating task scheduled.
                if (!task.tick(tick)) tasks.remove(task);
            } catch (RuntimeException e) {
                tasks.remove(task);
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        if (plugin != null) pluginManager.disablePlugin(plugin);
    }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        new Thread(task, "async-" + plugin.getName()).start();
        return new BukkitTask(task, 0, 0);
    }

    // java -jar server.jar [--no-vault] [--papi] xCoinFlip.jar: reads console lines from standard input
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        List<String> flags = Arrays.asList(args);
        File jar = new File(args[args.length - 1]);
        Server server = new Server(new File("."), !flags.contains("--no-vault"), flags.contains("--papi"));
        server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) input.add(line);
            } catch (Exception ignored) {
            }
            input.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            server.tick();
            String line = server.tick >= server.waitUntil ? input.poll() : null;
            if (line != null && !line.isBlank()) {
                try {
                    server.line(line);
                } catch (RuntimeException e) {
                    server.print("[console] Línea no válida: " + line + " (" + e + ")");
                }
            }
            Thread.sleep(50);
        }
        System.exit(0);
    }
}
