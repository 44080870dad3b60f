// Stand-in for the Minecraft server that hosts GarriTor (no registry here serves one): the host's part
// and no more. It reads plugin.yml, creates the main class, gives it plugins/<name> as its data folder,
// enables it and reads console lines from standard input (see README).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {

    private static final Pattern CHAT = Pattern.compile("(\\w{1,16}): (.*)");
    private static final Pattern COLOUR = Pattern.compile("(?i)\u00a7[0-9a-fk-orx]");

    private final File folder;
    private final PrintStream out;
    private final LuckPermsStandIn luckPerms;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new Receiver("CONSOLE") {
        @Override
        public boolean hasPermission(String permission) { return true; }
    };
    private JavaPlugin plugin;

    /** A server in the given folder that prints to out; with the LuckPerms stand-in if asked. */
    public StandInServer(File folder, PrintStream out, boolean withLuckPerms) {
        this.folder = folder;
        this.out = out;
        this.luckPerms = withLuckPerms ? new LuckPermsStandIn() : null;
    }

    /** java standin.StandInServer [--luckperms]: runs in the current folder until stop or end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out, List.of(args).contains("--luckperms"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Loads the plug-in named by plugin.yml on the class path and enables it. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        if (luckPerms != null) luckPerms.register();
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        description.getCommands().forEach((name, aliases) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name.toLowerCase(), command);
            aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
        });
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()),
                logger(description.getName()));
        plugin.onEnable();
    }

    /** Disables the plug-in and waits for its async tasks. */
    public void stop() throws Exception {
        plugin.onDisable();
        scheduler.shutdown();
        if (luckPerms != null) luckPerms.unregister();
    }

    /**
     * One console line: "Player: text" (chat, or a command when text starts with /),
     * "perm Player permission", "quit Player", "tab command line", "lp user Player parent add group"
     * (with the LuckPerms stand-in) or a console command such as "ck durum".
     */
    public void line(String line) {
        Matcher chat = CHAT.matcher(line);
        String[] w = line.trim().split(" ");
        if (chat.matches()) {
            chat(player(chat.group(1)), chat.group(2));
        } else if (w[0].equals("perm") && w.length == 3) {
            player(w[1]).permissions.add(w[2]);
            out.println("* " + w[1] + " has " + w[2]);
        } else if (w[0].equals("quit") && w.length == 2) {
            OnlinePlayer p = players.remove(w[1].toLowerCase());
            if (p != null) pluginManager.callEvent(new PlayerQuitEvent(p));
            out.println("* " + w[1] + " left the game");
        } else if (w[0].equals("tab") && w.length > 1) {
            String[] parts = line.stripLeading().substring(4).split(" ", -1);
            PluginCommand command = commands.get(parts[0].toLowerCase());
            List<String> list = command == null ? List.of()
                    : command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            out.println("[tab] " + String.join(", ", list));
        } else if (luckPerms != null && w.length == 6 && w[0].equals("lp") && w[1].equals("user")
                && w[3].equals("parent") && w[4].equals("add")) {
            luckPerms.addGroup(offlineUuid(w[2]), w[5]);
            out.println("* " + w[2] + " is now in group " + w[5]);
        } else if (!line.isBlank()) {
            dispatch(console, line.trim());
        }
    }

    private void chat(OnlinePlayer player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) out.println("<" + player.getName() + "> " + event.getMessage());
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + parts[0]);
        else command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The online player of that name; one who was not online joins. */
    private OnlinePlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), k -> new OnlinePlayer(name));
    }

    /** The UUID an offline-mode server gives a name, so it is the same after a restart. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                out.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        return logger;
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Prints what it is sent as "[name] text", colour codes removed. */
    private abstract class Receiver implements CommandSender {

        private final String name;

        Receiver(String name) { this.name = name; }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + COLOUR.matcher(message).replaceAll(""));
        }

        @Override
        public String getName() { return name; }
    }

    private final class OnlinePlayer extends Receiver implements Player {

        private final Set<String> permissions = new HashSet<>();

        OnlinePlayer(String name) { super(name); }

        @Override
        public boolean hasPermission(String permission) { return permissions.contains(permission); }

        @Override
        public UUID getUniqueId() { return offlineUuid(getName()); }
    }
}
