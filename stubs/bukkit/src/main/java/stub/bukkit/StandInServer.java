/*
 * Stand-in for a Bukkit server. It loads each jar in FOLDER/plugins by its plugin.yml (data folder
 * FOLDER/plugins/NAME), enables it, runs a main thread and an async pool, and then reads console
 * lines: "join NAME ADDRESS [PERMISSION...]", "cmd NAME|console COMMAND [ARGS...]", "wait" and
 * "stop". It prints console messages as sent, "[NAME] TEXT" for a message to a player and
 * "NAME was kicked: TEXT" for a kick.
 */
package stub.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, BukkitScheduler, PluginManager, ConsoleCommandSender {

    private final File folder;
    private final PrintStream out;
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool();
    private final Object lock = new Object();
    private int pending;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean stopping;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Loads and enables every jar in FOLDER/plugins, on the main thread. */
    public void start() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles(file -> file.getName().endsWith(".jar"));
        // Plugins enable in jar file-name order with no onLoad call, whereas Bukkit orders them by
        // depend and softdepend and calls every onLoad before any plugin is enabled.
        Arrays.sort(jars);
        for (File jar : jars) {
            onMainThread(() -> enable(jar));
        }
    }

    private void enable(File jar) {
        try {
            PluginDescriptionFile description;
            try (JarFile file = new JarFile(jar)) {
                description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
            }
            ClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            description.getCommands().forEach(name -> commands.put(name, new PluginCommand(name)));
            plugin.init(this, description, new File(jar.getParentFile(), description.getName()), jar);
            plugins.add(plugin);
            out.println("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        } catch (Exception ex) {
            out.println("Could not load " + jar + ": " + ex);
            ex.printStackTrace();
        }
    }

    /** Carries out one console line and returns once the main thread has handled it. */
    public void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (stopping && !words[0].equals("stop")) {
            out.println("The server is stopping");
            return;
        }
        switch (words[0]) {
            case "join" -> join(words);
            case "cmd" -> command(words);
            case "wait" -> awaitTasks();
            case "stop" -> stop();
            case "" -> { }
            default -> out.println("Unknown console line: " + line);
        }
    }

    private void join(String[] words) throws Exception {
        if (words.length < 3) {
            out.println("Usage: join NAME ADDRESS [PERMISSION...]");
            return;
        }
        String name = words[1];
        // The port is fixed at 25565, where a real server reports the client's own source port.
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(words[2]), 25565);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new StandInPlayer(name, uuid, address, Set.of(Arrays.copyOfRange(words, 3, words.length)));
        players.put(name, player);
        out.println(name + " joined from " + words[2]);
        // Only PlayerJoinEvent fires here; a Bukkit server sends login events such as
        // PlayerLoginEvent before it.
        onMainThread(() -> callEvent(new PlayerJoinEvent(player)));
    }

    private void command(String[] words) throws Exception {
        if (words.length < 3) {
            out.println("Usage: cmd NAME|console COMMAND [ARGS...]");
            return;
        }
        CommandSender sender = words[1].equals("console") ? this : players.get(words[1]);
        PluginCommand command = commands.get(words[2]);
        if (sender == null) {
            out.println("No player online named " + words[1]);
        } else if (command == null) {
            out.println("Unknown command: " + words[2]);
        } else {
            onMainThread(() -> command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length)));
        }
    }

    private void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void onMainThread(Runnable task) throws Exception {
        Future<?> done = mainThread.submit(task);
        done.get();
    }

    private void track(ExecutorService executor, Runnable task) {
        synchronized (lock) {
            pending++;
        }
        try {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    finished();
                }
            });
        } catch (RejectedExecutionException ex) {
            finished();
        }
    }

    private void finished() {
        synchronized (lock) {
            pending--;
            lock.notifyAll();
        }
    }

    /** Returns once every scheduled task, and each task they scheduled, has run. */
    public void awaitTasks() throws InterruptedException {
        synchronized (lock) {
            while (pending > 0) {
                lock.wait();
            }
        }
    }

    /** Waits for the tasks, disables the plugins and ends the server. */
    public synchronized void stop() throws Exception {
        stopping = true;
        if (stopped.getCount() == 0) {
            return;
        }
        awaitTasks();
        out.println("Stopping the server");
        onMainThread(() -> plugins.forEach(plugin -> {
            out.println("[" + plugin.getDescription().getName() + "] Disabling " + plugin.getDescription().getName());
            plugin.onDisable();
        }));
        mainThread.shutdown();
        asyncPool.shutdown();
        stopped.countDown();
    }

    public boolean isStopping() {
        return stopping;
    }

    public void awaitStop() throws InterruptedException {
        stopped.await();
    }

    @Override
    public void shutdown() {
        stopping = true;
        new Thread(() -> {
            try {
                stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, "Shutdown").start();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // The plugin argument is ignored and the task runs as soon as the main thread is free
        // rather than on the next server tick; the returned task answers only isSync.
        track(mainThread, task);
        return () -> true;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        track(asyncPool, task);
        return () -> false;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here, while Bukkit also picks up handler methods
        // declared private or protected in the listener class; handlers then run in registration
        // order rather than by EventPriority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[]{listener, method});
            }
        }
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        // The name is matched exactly, where Bukkit's command map lowercases it first.
        return commands.get(name);
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    /** A player connected through a "join" console line. */
    private final class StandInPlayer implements Player {

        private final String name;
        private final UUID uuid;
        private final InetSocketAddress address;
        private final Set<String> permissions;
        private volatile boolean online = true;

        StandInPlayer(String name, UUID uuid, InetSocketAddress address, Set<String> permissions) {
            this.name = name;
            this.uuid = uuid;
            this.address = address;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only permissions given on the join line count; Bukkit also grants a permission whose
            // plugin.yml default is true.
            return permissions.contains(permission);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public InetSocketAddress getAddress() {
            return address;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public void kickPlayer(String message) {
            // No PlayerKickEvent or PlayerQuitEvent fires here, unlike a kick on a Bukkit server.
            online = false;
            players.remove(name, this);
            out.println(name + " was kicked: " + message);
        }
    }

    /** java stub.bukkit.StandInServer FOLDER: runs the server on standard input and output. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]), System.out);
        server.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null && !server.isStopping(); line = input.readLine()) {
                    server.console(line);
                }
                server.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        server.awaitStop();
        System.exit(0);
    }
}
