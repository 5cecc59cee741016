/*
 * Handles the pluginmanager command: load reads a jar from the plugin folder, enable and disable
 * act at once, unload and uninstall queue operations, and update downloads a replacement jar.
 * getJar matches plugins by the name inside each jar's plugin.yml, because jar file names need not
 * match plugin names.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginManager {
	public static SMP plugin = null;
	public static boolean processCommand(final CommandSender sender, String commandLabel,
			final String[] args) {
		String sub = args.length > 0 ? args[0].toLowerCase() : "";
		// Accepted shapes: two words for load through uninstall, three for update; anything else
		// prints this command's help.
		if(!(args.length == 2 && sub.matches("load|enable|disable|unload|uninstall") || args.length == 3 && sub.equals("update")))
			return Help.processCommand(sender, commandLabel, new String[] {"pluginmanager"});
		Plugin target = plugin.getServer().getPluginManager().getPlugin(args[1]);
		// Only load and unload keep this folder path; uninstall and update swap in getJar's
		// result.
		File jar = new File(plugin.pluginFolder, args[1]);
		if(!plugin.hasPermission(sender, plugin.permEditPluginManager))
			sender.sendMessage(ChatColor.RED + "You don't have permissions to do that!!");
		else if(sub.equals("load"))
			sender.sendMessage(jar.isFile() && plugin.loadPlugin(jar) ? ChatColor.AQUA + "Loaded " + args[1] : ChatColor.RED + "Could not load " + args[1]);
		else if(target == null || sub.matches("uninstall|update") && (jar = getJar(args[1])) == null)
			sender.sendMessage(ChatColor.RED + "Plugin not found.");
		else if(sub.equals("update")) {
			// The Runnable needs a final copy because jar may be reassigned above.
			final File file = jar;
			Runnable update = new Runnable() {
				public void run() {
					sender.sendMessage(download(args[1], file, args[2]) ? ChatColor.AQUA + "Downloaded " + args[2] : ChatColor.RED + "Could not download " + args[2]);
				}
			};
			if(plugin.useASyncDL)
				plugin.getServer().getScheduler().runTaskAsynchronously(plugin, update);
			else
				update.run();
		} else {
			// unload also disables now when disableOnMarkAsUnload is set; uninstall never disables
			// here.
			if(sub.equals("enable"))
				plugin.getServer().getPluginManager().enablePlugin(target);
			else if(sub.equals("disable") || sub.equals("unload") && plugin.disableOnMarkAsUnload)
				plugin.getServer().getPluginManager().disablePlugin(target);
			// Replies read like E: disabled or U: unload on disable, since only unload and
			// uninstall begin with un.
			if(sub.startsWith("un"))
				ActionQueue.addOperation(new ActionOperation(sub.equals("unload") ? Action.UNLOAD_PLUGIN : Action.UNINSTALL_PLUGIN, args[1], jar, null));
			sender.sendMessage(ChatColor.AQUA + args[1] + ": " + sub + (sub.startsWith("un") ? " on disable." : "d."));
		}
		return true;
	}
	private static File getJar(String name) {
		File[] files = new File(plugin.pluginFolder).listFiles();
		// A missing folder makes listFiles return null, handled as an empty list.
		for(File file : files == null ? new File[0] : files) {
			PluginDescriptionFile pdf = plugin.getPluginUtil().getPDFFromFile(file);
			if(pdf != null && pdf.getName().equalsIgnoreCase(name))
				return file;
		}
		return null;
	}
	// to <jar>.tmp, moved over the jar on disable; or to the update folder, applied at the next start
	static boolean download(String name, File jar, String url) {
		// For W.jar the target is update/W.jar under the plugin folder, or W.jar.tmp in the jar's
		// own folder.
		File target = plugin.useBukkitUpdate ? new File(plugin.pluginFolder, "update/" + jar.getName()) : new File(jar.getPath() + ".tmp");
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			plugin.log.info("[SMP] Could not download " + url + ": " + e);
			return false;
		}
		// A failed download returns before this point, so nothing is queued for it.
		if(!plugin.useBukkitUpdate)
			ActionQueue.addOperation(new ActionOperation(Action.UPDATE_PLUGIN, name, jar, target));
		return true;
	}
}
