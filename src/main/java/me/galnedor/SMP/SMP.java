/*
 * Main Bukkit plugin class that ties the server manager together: onEnable loads config.yml into
 * the protected fields, hooks a Vault permission provider when Vault is installed, registers the
 * chat manager and updater as listeners, and hands itself to the static command handlers. It can
 * then load every jar in the configured plugin folder and schedule the Detector and update tasks.
 * onCommand sends commands to those handlers, gated by hasPermission and the enable flags.
 * onDisable drains ActionQueue, running each queued operation and logging its outcome. The other
 * classes read the fields and helpers here directly, so configSaveLoad must run before any of them
 * is used.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import me.galnedor.SMP.Module.SMPModule;
import me.galnedor.Util.ChatManager;
import me.galnedor.Util.DataManager;
import me.galnedor.Util.FileDetector;
import me.galnedor.Util.PluginUtil;
import me.galnedor.Util.YMLIO;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.UnknownDependencyException;
import org.bukkit.plugin.java.JavaPlugin;

public class SMP extends JavaPlugin {
	/**
	 * Logs to the logger named "Minecraft" rather than the plugin's own logger; Detector writes to
	 * this same field through package access.
	 */
	Logger log = Logger.getLogger("Minecraft");
	/**
	 * Stays null unless Vault is present and registers a Permission provider; hasPermission then
	 * falls back to Bukkit's own check.
	 */
	private Permission permission = null;
	/**
	 * Used by onCommand to list plugins for /pl; loadPlugin reaches its helpers through
	 * getPluginUtil, which returns pu instead.
	 */
	private final PluginUtil pluginUtil = new PluginUtil(this);
	private final DataManager dm = new DataManager();
	private final ChatManager cm = new ChatManager(this);
	private final PluginUtil pu = new PluginUtil(this);
	
	/**
	 * Nodes passed to hasPermission; onCommand checks the three .use nodes and permPlCommand, and
	 * the .edit nodes are not read in this class.
	 */
	protected String permUseFileManager 	= "smp.FileManager.use";
	protected String permEditFileManager 	= "smp.FileManager.edit";
	protected String permUseYMLConfigurator = "smp.YMLConfigurator.use";
	protected String permEditYMLConfigurator= "smp.YMLConfigurator.edit";
	protected String permUsePluginManager	= "smp.PluginManager.use";
	protected String permEditPluginManager	= "smp.PluginManager.edit";
	protected String permPlCommand			= "smp.PlCommand";
	
	// load from config
	protected boolean checkForUpdate		= true;
	/**
	 * These defaults are the fallback values passed to yml.get in configSaveLoad, so they hold
	 * whenever a key is missing or loading fails before reaching it.
	 */
	protected boolean enableAutoUpdate		= true;
	protected boolean enableFileManager		= true;
	protected boolean enableYMLConfigurator	= true;
	protected boolean enablePluginManager	= true;
	protected boolean enableFileDetector	= true;
	/**
	 * Path strings relative to the server's working directory; getCheckFiles turns the ones that
	 * exist into FileDetectors.
	 */
	protected List<String> checkFiles		= new ArrayList<String>();
	/**
	 * Seconds between Detector runs; onEnable multiplies by 20 ticks per second, so the default 10
	 * gives a 200-tick period.
	 */
	protected int checkDelay				= 10;
	protected boolean useCustomLoader		= true;
	protected String pluginFolder			= "plugins";
	protected boolean logPluginLoad			= true;
	/**
	 * Each '|' starts a new output line, '&' codes are colours, and %exception%, %message% and
	 * %localizemessage% are filled by loadPlugin; the default prints "Error: <label>" then
	 * "Details: <message>".
	 */
	protected String logFormat				= "&cError: &e%exception%|&cDetails: &e%message%";
	protected boolean disablePlCommand		= true;
	protected String startupDir 			= ".";
	protected boolean useASyncOperations	= true;
	protected boolean showHiddenFile		= false;
	protected boolean readYMLasNormal		= true;
	protected boolean showOnSet				= false;
	protected boolean saveOnSet				= false;
	protected boolean useNative				= false;
	protected boolean useASyncDL			= true;
	protected boolean enableOnLoad			= false;
	protected boolean disableOnMarkAsUnload	= false;
	protected boolean useBukkitUpdate		= false;
	protected String updateURL				= "file:updates/";
	protected String updateSlug				= "smp";
	/**
	 * Read by ServerManager to decide whether the update subcommand starts an SMPUpdater run.
	 */
	protected boolean updateAvailable		= false;
	protected String updateName				= "";
	protected long updateSize				= 0;
	
	public boolean isNative() {
		return useNative;
	}
	/**
	 * Builds a new list on every call and skips paths that do not exist at that moment; Detector
	 * calls this once in its constructor, so a file created later is not watched by that Detector.
	 */
	public List<FileDetector> getCheckFiles() {
		List<FileDetector> fileDetect = new ArrayList<FileDetector>();
		for(String str:checkFiles) {
			File file = new File(str);
			if(file.exists())
				fileDetect.add(new FileDetector(file));
		}
		return fileDetect;
	}
	/**
	 * The save flag goes to YMLIO.setForceSave; onEnable passes false. Each yml.get receives the
	 * current field value as its fallback and the result replaces the field. Any of the three
	 * exceptions is logged with a stack trace, and fields not yet reached keep their defaults.
	 */
	private void configSaveLoad(boolean save) {
		try {
			// These three names are added before reading so that they form the fallback list for
			// SMP.Detector.CheckFiles.
			checkFiles.add("server.properties");
			checkFiles.add("ops.txt");
			checkFiles.add("white-list.txt");
			// config.yml lives in the plugin's data folder.
			YMLIO yml = new YMLIO(new File(getDataFolder().toString(), "config.yml"));
			yml.setForceSave(save);
			checkForUpdate		= yml.get("SMP.CheckForUpdate", checkForUpdate);
			enableAutoUpdate	= yml.get("SMP.EnableAutoUpdate", enableAutoUpdate);
			enableFileManager	= yml.get("SMP.EnableFileManager", enableFileManager);
			enableYMLConfigurator=yml.get("SMP.EnableYMLConfigurator", enableYMLConfigurator);
			enablePluginManager	= yml.get("SMP.EnablePluginManager", enablePluginManager);
			enableFileDetector	= yml.get("SMP.EnableFileDetector", enableFileDetector);
			disablePlCommand	= yml.get("SMP.DisablePlCommand", disablePlCommand);
			checkFiles			= yml.getStringList("SMP.Detector.CheckFiles", checkFiles);
			checkDelay			= yml.get("SMP.Detector.CheckDelay", checkDelay);
			useCustomLoader		= yml.get("SMP.UseCustomLoader", useCustomLoader);
			pluginFolder		= yml.get("SMP.PluginFolder", pluginFolder);
			logPluginLoad		= yml.get("SMP.LogPluginLoad", logPluginLoad);
			logFormat			= yml.get("SMP.LogFormat", logFormat);
			startupDir			= yml.get("SMP.FileManager.StartupDirectory", startupDir);
			useASyncOperations	= yml.get("SMP.FileManager.UseASyncOperations", useASyncOperations);
			showHiddenFile		= yml.get("SMP.FileManager.ShowHiddenFile", showHiddenFile);
			readYMLasNormal		= yml.get("SMP.YMLConfigurator.ReadYMLAsNormal", readYMLasNormal);
			showOnSet			= yml.get("SMP.YMLConfigurator.ShowOnSet", showOnSet);
			saveOnSet			= yml.get("SMP.YMLConfigurator.SaveOnSet", saveOnSet);
			useNative			= yml.get("SMP.PluginManager.UseNativeAPI", useNative);
			useASyncDL			= yml.get("SMP.PluginManager.UseASyncDownload", useASyncDL);
			enableOnLoad		= yml.get("SMP.PluginManager.EnableOnLoad", enableOnLoad);
			disableOnMarkAsUnload= yml.get("SMP.PluginManager.DisableOnMarkAsUnload", disableOnMarkAsUnload);
			useBukkitUpdate		= yml.get("SMP.PluginManager.UseBukkitUpdate", useBukkitUpdate);
			updateURL			= yml.get("SMP.UpdateURL", updateURL);
			// Save runs after all reads, once every key has been requested.
			yml.save();
		} catch (FileNotFoundException e) {
			log.info("Error occurred while save/load config file:");
			e.printStackTrace();
		} catch (IOException e) {
			log.info("Error occurred while save/load config file:");
			e.printStackTrace();
		} catch (InvalidConfigurationException e) {
			log.info("Error occurred while save/load config file:");
			e.printStackTrace();
		}
	}
	protected ChatManager getChatManager() {
		return cm;
	}
	protected DataManager getDataManager() {
		return dm;
	}
	protected File getPluginFile() {
		return getFile();
	}
	protected PluginUtil getPluginUtil() {
		return pu;
	}
	
	/**
	 * Consults Vault when a provider was found, otherwise Bukkit's permission system; operators
	 * pass in either case, so a non-op without the node is the only sender refused.
	 */
	boolean hasPermission(CommandSender sender, String node) {
		boolean perm = false;
		if(permission != null)
			perm = permission.has(sender, node);
		else
			perm = sender.hasPermission(node);
		if(!perm && !sender.isOp())
			return false;
		return true;
	}
	/**
	 * Sends the message to every online operator; logPluginLoad decides whether loadPlugin calls
	 * this.
	 */
	public void notifyOp(String string) {
		for(Player player:getServer().getOnlinePlayers()) {
			if(player.isOp()) {
				player.sendMessage(string);
			}
		}
	}
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {
		// /pl lists plugins when the sender holds permPlCommand or when disablePlCommand is false.
		// servermanager and servermanagerhelp are not gated, while the three module commands need
		// both their .use node and their enable flag.
		if(cmd.getName().equalsIgnoreCase("pl")) {
			if(hasPermission(sender, permPlCommand) || !disablePlCommand)
				pluginUtil.printAllPlugin(sender);
			else
				sender.sendMessage(ChatColor.RED + "You don't have permissions to do that!!");
			return true;
		} else
			if(cmd.getName().equalsIgnoreCase("servermanager"))
				return ServerManager.processCommand(sender, commandLabel, args);
			else if(cmd.getName().equalsIgnoreCase("servermanagerhelp"))
				return Help.processCommand(sender, commandLabel, args);
			else if(hasPermission(sender, permUseFileManager) && cmd.getName().equalsIgnoreCase("filemanager") && enableFileManager)
				return FileManager.processCommand(sender, commandLabel, args);
			else if(hasPermission(sender, permUseYMLConfigurator) && cmd.getName().equalsIgnoreCase("ymlconfigurator") && enableYMLConfigurator)
				return YMLConfigurator.processCommand(sender, commandLabel, args);
			else if(hasPermission(sender, permUsePluginManager) && cmd.getName().equalsIgnoreCase("pluginmanager") && enablePluginManager)
				return PluginManager.processCommand(sender, commandLabel, args);
		// Reached when a module command fails its permission or enable check, or when the name
		// matches none of the branches. Only players get the "/" prefix, because console commands
		// are typed without it.
		String slash = "";
		if(sender instanceof Player)
			slash = "/";
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		sender.sendMessage(ChatColor.GRAY + "For help, type \"" + ChatColor.YELLOW + slash + "servermanagerhelp" + ChatColor.GRAY + "\".");
		return true;
	}
	public void onDisable() {
		// Operations run in queue index order. Each one is logged before it runs and again with
		// its result; an action other than the four listed runs with no log lines.
		for(int i = 0; i < ActionQueue.getSize(); i ++) {
			ActionOperation ao = ActionQueue.getOperation(i);
			Action action = ao.getAction();
			if(action == Action.DELETE_FILE)
				log.info("[SMP] Deleting " + ao.getName() + "...");
			else if(action == Action.UNLOAD_PLUGIN)
				log.info("[SMP] Unloading " + ao.getName() + "...");
			else if(action == Action.UPDATE_PLUGIN)
				log.info("[SMP] Updating " + ao.getName() + "...");
			else if(action == Action.UNINSTALL_PLUGIN)
				log.info("[SMP] Uninstalling " + ao.getName() + "...");
			// runAction receives this plugin and its boolean result picks the success or failure
			// message.
			if(ao.runAction(this)) {
				if(action == Action.DELETE_FILE)
					log.info("[SMP] " + ao.getName() + " successfully deleted.");
				else if(action == Action.UNLOAD_PLUGIN)
					log.info("[SMP] " + ao.getName() + " successfully unloaded.");
				else if(action == Action.UPDATE_PLUGIN)
					log.info("[SMP] " + ao.getName() + " successfully updated.");
				else if(action == Action.UNINSTALL_PLUGIN)
					log.info("[SMP] " + ao.getName() + " successfully uninstalled.");
			} else {
				if(action == Action.DELETE_FILE)
					log.info("[SMP] Failed while deleting " + ao.getName() + "...");
				else if(action == Action.UNLOAD_PLUGIN)
					log.info("[SMP] Failed while unloading " + ao.getName() + "...");
				else if(action == Action.UPDATE_PLUGIN)
					log.info("[SMP] Failed while updating " + ao.getName() + "...");
				else if(action == Action.UNINSTALL_PLUGIN)
					log.info("[SMP] Failed while uninstalling " + ao.getName() + "...");
			}
		}
		// Clearing after the loop means each queued operation runs once per disable.
		ActionQueue.clearOperations();
		log.info("[" + this.getDescription().getName() + "] v" + this.getDescription().getVersion() + " successfully disabled.");
	}
	
	/**
	 * Reads plugin.yml through getPDFFromFile. A jar named like this plugin, or already reported
	 * by checkPlugin, is skipped and still returns true. Otherwise Bukkit loads it, and enables it
	 * when enableOnLoad is set. Each caught exception sets a label and messages for the shared
	 * report below, then returns false.
	 */
	boolean loadPlugin(File file) {
		PluginDescriptionFile pdf = getPluginUtil().getPDFFromFile(file);
		if(pdf != null) {
			String exception = "";
			String message = "";
			String localizMsg = "";
			try {
				// Names are compared case-insensitively so this plugin never loads a second copy
				// of itself.
				if(!this.getDescription().getName().equalsIgnoreCase(pdf.getName())) {
					if(getPluginUtil().checkPlugin(pdf.getName()) || pdf.getName().equalsIgnoreCase(this.getDescription().getName())) {
						log.info("[SMP] " + pdf.getFullName() + " already loaded.");
					} else {
						log.info("[SMP] Loading " + pdf.getFullName());
						Plugin plugin = getServer().getPluginManager().loadPlugin(file);
						if(enableOnLoad)
							getServer().getPluginManager().enablePlugin(plugin);
					}
				}
				return true;
			} catch (UnknownDependencyException e) {
				exception = "Unknown Dependency!";
				message = e.getMessage();
				localizMsg = e.getLocalizedMessage();
			} catch (InvalidPluginException e) {
				exception = "Invalid Plugin!";
				message = e.getMessage();
				localizMsg = e.getLocalizedMessage();
			} catch (InvalidDescriptionException e) {
				exception = "Invalid Description!";
				message = e.getMessage();
				localizMsg = e.getLocalizedMessage();
			}
			// Operators get the coloured report only when logPluginLoad is set; the console always
			// gets it through log.severe, with colour codes stripped.
			if(logPluginLoad)
				notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED + "Error while loading " + ChatColor.YELLOW + pdf.getFullName() + ChatColor.RED + "...");
			log.severe("[SMP] Error while loading " + pdf.getFullName() + "...");
			// The '|' is escaped because split takes a regular expression in which a bare '|'
			// means alternation.
			for(String str : logFormat.split("\\|")) {
				if(logPluginLoad)
					notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(str, false).replace("%exception%", exception).replace("%message%", message).replace("%localizemessage%", localizMsg));
				log.severe("[SMP] " + replaceColor(str, true).replace("%exception%", exception).replace("%message%", message).replace("%localizemessage%", localizMsg));
			}
			return false;
		} else {
			// A jar with no readable plugin.yml takes this branch; exception holds a fixed label,
			// and message and localizMsg stay empty.
			String exception = "No Description File (plugin.yml)!";
			String message = "";
			String localizMsg = "";
			if(logPluginLoad)
				notifyOp(ChatColor.AQUA + "[SMP] " + ChatColor.RED + "Error while loading " + ChatColor.YELLOW + file.getName() + ChatColor.RED + "...");
			log.severe("[SMP] Error while loading " + file.getName() + "...");
			for(String str : logFormat.split("\\|")) {
				if(logPluginLoad)
					notifyOp(ChatColor.AQUA + "[SMP] " + replaceColor(str, false).replaceAll("%exception%", exception).replaceAll("%message%", message).replaceAll("%localizemessage%", localizMsg));
				log.severe("[SMP] " + replaceColor(str, true).replaceAll("%exception%", exception).replaceAll("%message%", message).replaceAll("%localizemessage%", localizMsg));
			}
			return false;
		}
	}

	/**
	 * Order matters: config is loaded first because every later step reads its fields.
	 */
	public void onEnable() {
		configSaveLoad(false);
		// Vault is optional; without it permission stays null.
		if(getServer().getPluginManager().getPlugin("Vault") != null) {
			setupPermissions();
			log.info("[" + this.getDescription().getName() + "] Vault plugin found.");
			if(permission != null)
				log.info("[" + this.getDescription().getName() + "] Permission: " + permission.getName());
		}
		getServer().getPluginManager().registerEvents(cm, this);
		// This updater is registered as a listener and reused for the hourly check; ServerManager
		// builds a separate one with false for a manual update.
		SMPUpdater updater = new SMPUpdater(this, true);
		getServer().getPluginManager().registerEvents(updater, this);
		// The handlers keep static references that must be set before any command reaches them.
		ServerManager.plugin = this;
		Help.plugin = this;
		FileManager.plugin = this;
		YMLConfigurator.plugin = this;
		PluginManager.plugin = this;
		log.info("["+this.getDescription().getName()+"] v"+this.getDescription().getVersion()+" successfully enabled.");
		// The check runs after config loading, so a missing configured directory falls back to the
		// working directory.
		if(!new File(startupDir).exists()) {
			startupDir = "./";
			log.info("[" + this.getDescription().getName() + "] Startup directory is not exist. Set to current directory.");
		}
		// Only the top level of pluginFolder is scanned, for names ending in ".jar" in any case;
		// listFiles returns null when the path is not a directory, which the null check handles.
		if(useCustomLoader) {
			File plugins = new File(pluginFolder);
			File[] files = plugins.listFiles();
			if(files != null) {
				for(File file : files) {
					if(file.getName().toLowerCase().endsWith(".jar")) {
						loadPlugin(file);
					}
				}
			}
		}
		// The first run starts at once (delay 0), then repeats every checkDelay*20 ticks on the
		// main thread.
		if(enableFileDetector)
			getServer().getScheduler().runTaskTimer(this, new Detector(this), 0, checkDelay*20);
		// 72000 ticks at 20 per second is 3600 seconds, so the update check runs hourly off the
		// main thread, starting at once.
		if(checkForUpdate)
			getServer().getScheduler().runTaskTimerAsynchronously(this, updater, 0, 72000);
	}
	// noColor strips '&' colour codes; otherwise they become section-sign codes. "&&" yields a literal '&'.
	private String replaceColor(String str, boolean noColor) {
		// For "&cError && ok" the loop drops "&c", turns "&&" into "&" and gives "Error & ok"; a
		// lone '&' at the end is dropped.
		if(noColor) {
			String outstr = "";
			for(int i = 0; i < str.length(); i ++) {
				if(str.charAt(i) == '&') {
					i ++;
					if(i < str.length() && str.charAt(i) == '&') {
						outstr += "&";
					}
				} else {
					outstr += str.charAt(i);
				}
			}
			return outstr;
		}
		// For "&cError && ok" this gives "§cError & ok", because the second pass turns the doubled
		// section signs back into '&'.
		return str.replaceAll("&", "§").replaceAll("§§", "&");
	}
	
	/**
	 * Returns whether a provider was stored; onEnable ignores the result and tests the permission
	 * field instead.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
		if (permissionProvider != null) {
			permission = permissionProvider.getProvider();
		}
		return (permission != null);
	}
	
	/**
	 * A compatible module receives this plugin through onRegister; an incompatible one is only
	 * logged by class name.
	 */
	public void registerModule(SMPModule smpModule) {
		if(isCompatible(smpModule.getVersion()))
			smpModule.onRegister(this);
		else
			log.info("[SMP] " + smpModule.getClass().getName() + " is not compatible.");
	}
	/**
	 * A module version up to and including 72 is accepted; 73 or higher is refused.
	 */
	public boolean isCompatible(int version) {
		if (version <= 72)
			return true;
		return false;
	}
}
