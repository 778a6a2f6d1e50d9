/*
 * Stand-in for the BungeeCord proxy (the API itself is the served net.md-5:bungeecord-api). It
 * loads the jars in FOLDER/plugins with the API's own PluginManager, runs their tasks on a thread
 * pool, and reads console lines: "join NAME ADDRESS [PERMISSION...]" (a ProxiedPlayer stand-in
 * that fires PostLoginEvent), "wait" and "stop". It prints console messages as sent,
 * "[NAME] TEXT" for a message to a player and "NAME was kicked: TEXT" for a disconnect. Proxy
 * methods that nothing here calls throw UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Object lock = new Object();
    private int pending;
    private final AtomicInteger taskIds = new AtomicInteger();
    private final TaskScheduler scheduler = new Scheduler();
    private final CommandSender console;
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean stopping;

    public BungeeCord(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        console = sender("CONSOLE", null, null, null);
    }

    /** Detects, loads and enables every plugin in FOLDER/plugins. */
    public void start() {
        getPluginsFolder().mkdirs();
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** Carries out one console line. */
    public void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        if (stopping && !words[0].equals("stop")) {
            out.println("The proxy is stopping");
            return;
        }
        switch (words[0]) {
            case "join" -> join(words);
            case "wait" -> awaitTasks();
            case "stop" -> halt();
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
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(words[2]), 25565);
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // The port is fixed at 25565 rather than the client's own port, and the player is never
        // added to the proxy's player list, whose getters throw here.
        ProxiedPlayer player = (ProxiedPlayer) sender(name, uuid, address, Set.of(Arrays.copyOfRange(words, 3, words.length)));
        out.println(name + " joined from " + words[2]);
        // Only PostLoginEvent fires, without the proxy's earlier PreLoginEvent and LoginEvent; its
        // target server is null and its callback does nothing, so no server connection follows as
        // it would on BungeeCord.
        pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
    }

    /**
     * The console (no UUID) or a connected player, as a proxy object answering the calls the
     * plugin makes; any other call throws UnsupportedOperationException.
     */
    private CommandSender sender(String name, UUID uuid, InetSocketAddress address, Set<String> permissions) {
        boolean[] connected = {true};
        Class<?> type = uuid == null ? CommandSender.class : ProxiedPlayer.class;
        return (CommandSender) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName", "getDisplayName", "toString":
                    return name;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "getUniqueId":
                    return uuid;
                case "getAddress", "getSocketAddress":
                    return address;
                case "isConnected":
                    return connected[0];
                case "hasPermission":
                    // The console has every permission and a player only those on the join line;
                    // BungeeCord passes the answer through a PermissionCheckEvent, which never
                    // fires here, so listeners for it cannot change the result.
                    return uuid == null || permissions.contains((String) args[0]);
                case "sendMessage", "sendMessages":
                    out.println((uuid == null ? "" : "[" + name + "] ") + text(args));
                    return null;
                case "disconnect":
                    // Disconnecting only marks the sender and prints the reason; BungeeCord's
                    // PlayerDisconnectEvent is not fired.
                    if (connected[0]) {
                        connected[0] = false;
                        out.println(name + " was kicked: " + text(args));
                    }
                    return null;
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static String text(Object[] args) {
        StringBuilder text = new StringBuilder();
        for (Object arg : args) {
            if (arg instanceof BaseComponent[] components) {
                text.append(BaseComponent.toLegacyText(components));
            } else if (arg instanceof BaseComponent component) {
                text.append(component.toLegacyText());
            } else if (arg instanceof String[] strings) {
                text.append(String.join("\n", strings));
            } else {
                text.append(arg);
            }
        }
        return text.toString();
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

    /** Waits for the tasks, disables the plugins and ends the proxy. */
    public synchronized void halt() throws InterruptedException {
        stopping = true;
        if (stopped.getCount() == 0) {
            return;
        }
        awaitTasks();
        out.println("Stopping the proxy");
        // Plugins are disabled without first kicking connected players, as BungeeCord does, and
        // without cancelling their tasks or unregistering their listeners and commands.
        for (Plugin plugin : pluginManager.getPlugins()) {
            out.println("Disabling plugin " + plugin.getDescription().getName());
            plugin.onDisable();
        }
        pool.shutdown();
        stopped.countDown();
    }

    public boolean isStopping() {
        return stopping;
    }

    public void awaitStop() throws InterruptedException {
        stopped.await();
    }

    @Override
    public void stop() {
        stop("The proxy is stopping");
    }

    @Override
    public void stop(String reason) {
        // The reason is ignored; BungeeCord kicks every player with it before stopping.
        stopping = true;
        new Thread(() -> {
            try {
                halt();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }, "Shutdown").start();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    /** Runs each task on the pool and counts it until it has run. */
    private final class Scheduler implements TaskScheduler {

        @Override
        public ScheduledTask runAsync(Plugin owner, Runnable task) {
            int id = taskIds.incrementAndGet();
            synchronized (lock) {
                pending++;
            }
            try {
                // Every task shares one pool instead of the owning plugin's own executor, and the
                // owner serves only getOwner.
                pool.execute(() -> {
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
            return new ScheduledTask() {
                @Override
                public int getId() {
                    return id;
                }

                @Override
                public Plugin getOwner() {
                    return owner;
                }

                @Override
                public Runnable getTask() {
                    return task;
                }

                // Cancelling throws here in each of its forms, where BungeeCord's scheduler stops
                // the task.
                @Override
                public void cancel() {
                    throw new UnsupportedOperationException("cancel");
                }
            };
        }

        @Override
        public void cancel(int id) {
            throw new UnsupportedOperationException("cancel");
        }

        @Override
        public void cancel(ScheduledTask task) {
            throw new UnsupportedOperationException("cancel");
        }

        @Override
        public int cancel(Plugin owner) {
            throw new UnsupportedOperationException("cancel");
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
            // Delayed and repeating tasks are refused with an exception instead of running after
            // the delay.
            throw new UnsupportedOperationException("schedule");
        }

        @Override
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            throw new UnsupportedOperationException("schedule");
        }

        @Override
        public Unsafe unsafe() {
            throw new UnsupportedOperationException("unsafe");
        }
    }

    @Override
    public String getName() {
        throw new UnsupportedOperationException("getName");
    }

    @Override
    public String getVersion() {
        throw new UnsupportedOperationException("getVersion");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        throw new UnsupportedOperationException("getTranslation");
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        throw new UnsupportedOperationException("getPlayers");
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        throw new UnsupportedOperationException("getPlayer");
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        throw new UnsupportedOperationException("getPlayer");
    }

    @Override
    public int getOnlineCount() {
        throw new UnsupportedOperationException("getOnlineCount");
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        throw new UnsupportedOperationException("getServers");
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        throw new UnsupportedOperationException("getServerInfo");
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw new UnsupportedOperationException("getConfigurationAdapter");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException("setConfigurationAdapter");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw new UnsupportedOperationException("getReconnectHandler");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException("setReconnectHandler");
    }

    @Override
    public void registerChannel(String channel) {
        throw new UnsupportedOperationException("registerChannel");
    }

    @Override
    public void unregisterChannel(String channel) {
        throw new UnsupportedOperationException("unregisterChannel");
    }

    @Override
    public Collection<String> getChannels() {
        throw new UnsupportedOperationException("getChannels");
    }

    @Override
    public String getGameVersion() {
        throw new UnsupportedOperationException("getGameVersion");
    }

    @Override
    public int getProtocolVersion() {
        throw new UnsupportedOperationException("getProtocolVersion");
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException("constructServerInfo");
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException("constructServerInfo");
    }

    @Override
    public void broadcast(String message) {
        throw new UnsupportedOperationException("broadcast");
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw new UnsupportedOperationException("broadcast");
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw new UnsupportedOperationException("broadcast");
    }

    @Override
    public Collection<String> getDisabledCommands() {
        throw new UnsupportedOperationException("getDisabledCommands");
    }

    @Override
    public ProxyConfig getConfig() {
        throw new UnsupportedOperationException("getConfig");
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        throw new UnsupportedOperationException("matchPlayer");
    }

    @Override
    public Title createTitle() {
        throw new UnsupportedOperationException("createTitle");
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException("unsafe");
    }

    /** java net.md_5.bungee.BungeeCord FOLDER: runs the proxy on standard input and output. */
    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord(new File(args[0]), System.out);
        proxy.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null && !proxy.isStopping(); line = input.readLine()) {
                    proxy.console(line);
                }
                proxy.halt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        proxy.awaitStop();
        System.exit(0);
    }
}
