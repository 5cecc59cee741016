// Stand-in host for a Bukkit server: loads plugins/*.jar and runs console lines.
package org.bukkit.plugin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.jar.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class Server {
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	public Server getPluginManager() {
		return this;
	}
	public Server getScheduler() {
		return this;
	}
	public Server getServicesManager() {
		return this;
	}
	public List<Player> getOnlinePlayers() {
		return players;
	}
	public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		scheduler.scheduleAtFixedRate(task, delay * 50, Math.max(period, 1) * 50, TimeUnit.MILLISECONDS);
	}
	public void runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		runTaskTimer(plugin, task, delay, period);
	}
	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		scheduler.execute(task);
	}
	public <T> void register(Class<T> service, T provider) {
		services.put(service, new RegisteredServiceProvider<T>(provider));
	}
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) services.get(service);
	}
	/**
	 * Names match ignoring case in this stub; Bukkit's lookup is case-sensitive.
	 */
	public Plugin getPlugin(String name) {
		for(Plugin plugin : plugins)
			if(plugin.getDescription().getName().equalsIgnoreCase(name))
				return plugin;
		return null;
	}
	public Plugin[] getPlugins() {
		return plugins.toArray(new Plugin[0]);
	}
	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException, UnknownDependencyException {
		PluginDescriptionFile pdf;
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry("plugin.yml");
			if(entry == null)
				throw new InvalidDescriptionException("No plugin.yml");
			pdf = new PluginDescriptionFile(jar.getInputStream(entry));
		} catch (IOException e) {
			throw new InvalidPluginException(e.toString());
		}
		for(Object depend : pdf.getDepend())
			if(getPlugin(String.valueOf(depend)) == null)
				throw new UnknownDependencyException(String.valueOf(depend));
		Plugin plugin;
		try {
			ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
			plugin = (Plugin) loader.loadClass(pdf.getMain()).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new InvalidPluginException(e.toString());
		}
		plugin.server = this;
		plugin.description = pdf;
		plugin.file = file;
		plugins.add(plugin);
		return plugin;
	}
	public void enablePlugin(Plugin plugin) {
		if(!plugin.enabled) {
			plugin.enabled = true;
			plugin.onEnable();
		}
	}
	/**
	 * Only clears the flag and calls onDisable; Bukkit also cancels the plugin's tasks and
	 * unregisters its services and listeners.
	 */
	public void disablePlugin(Plugin plugin) {
		if(plugin.enabled) {
			plugin.enabled = false;
			plugin.onDisable();
		}
	}
	/**
	 * Listeners are ignored in this stub, unlike Bukkit, which registers their event handlers.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
	}
	static class Console implements CommandSender {
		final String name;
		Console(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public boolean isOp() {
			return true;
		}
		public boolean hasPermission(String node) {
			return true;
		}
		public void sendMessage(String message) {
			System.out.println((this instanceof Player ? "[" + name + "] " : "") + message.replaceAll("\u00A7.", ""));
		}
	}
	static class OnlinePlayer extends Console implements Player {
		OnlinePlayer(String name) {
			super(name);
		}
	}
	public static void main(String[] args) {
		Server server = new Server();
		new File("plugins/update").mkdirs();
		for(File jar : new File("plugins/update").listFiles())
			jar.renameTo(new File("plugins", jar.getName()));
		File[] jars = new File("plugins").listFiles();
		Arrays.sort(jars);
		for(File jar : jars) {
			try {
				if(jar.getName().endsWith(".jar"))
					server.loadPlugin(jar);
			} catch (Exception e) {
				System.err.println("Could not load " + jar + ": " + e);
			}
		}
		for(Plugin plugin : server.getPlugins())
			server.enablePlugin(plugin);
		Console console = new Console("CONSOLE");
		Scanner in = new Scanner(System.in);
		String line;
		while(in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")) {
			String[] words = line.split("\\s+");
			String[] rest = Arrays.copyOfRange(words, 1, words.length);
			Plugin owner = null;
			for(Plugin plugin : server.getPlugins())
				if(plugin.isEnabled() && plugin.getDescription().getCommands().containsKey(words[0]))
					owner = plugin;
			try {
				if(words[0].equals("join") && rest.length == 1)
					server.players.add(new OnlinePlayer(rest[0]));
				else if(owner != null)
					owner.onCommand(console, new Command(words[0]), words[0], rest);
				else
					console.sendMessage("Unknown command.");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		for(Plugin plugin : server.getPlugins())
			server.disablePlugin(plugin);
		server.scheduler.shutdownNow();
	}
}
