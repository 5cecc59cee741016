/*
 * Handles the filemanager command: ls lists the sender's current directory, cd stores a new one in
 * the data manager under the sender's name, and delete only queues a DELETE_FILE operation. With
 * useASyncOperations set, calls with arguments run on a scheduler task and return true at once.
 */
package me.galnedor.SMP;

import java.io.File;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class FileManager {
	public static SMP plugin = null;
	public static boolean processCommand(final CommandSender sender, final String commandLabel,
			final String[] args) {
		// Bare calls stay synchronous because they only print help.
		if(plugin.useASyncOperations && args.length > 0) {
			plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
				public void run() {
					runCommand(sender, commandLabel, args);
				}
			});
			return true;
		}
		return runCommand(sender, commandLabel, args);
	}
	private static boolean runCommand(CommandSender sender, String commandLabel, String[] args) {
		String dir = (String) plugin.getDataManager().get(sender.getName(), "dir");
		// With no stored entry plugin.startupDir is used; relative cd targets resolve against
		// this, so a stored /srv/t/sub plus cd b saves /srv/t/sub/b, absolute and normalized so ..
		// segments collapse.
		File current = new File(dir == null ? plugin.startupDir : dir);
		File file = new File(current, args.length == 2 ? args[1] : "");
		String sub = args.length > 0 ? args[0].toLowerCase() : "";
		if(sub.equals("ls") && args.length == 1) {
			File[] files = current.listFiles();
			Arrays.sort(files);
			for(File f : files)
				if(plugin.showHiddenFile || !f.isHidden())
					sender.sendMessage(f.isDirectory() ? ChatColor.AQUA + f.getName() + "/" : ChatColor.GREEN + f.getName());
		} else if(!sub.matches("cd|delete") || args.length != 2)
			return Help.processCommand(sender, commandLabel, new String[] {"filemanager"});
		else if(sub.equals("cd") ? !file.isDirectory() : !file.exists())
			sender.sendMessage(ChatColor.RED + "Not found: " + args[1]);
		else if(sub.equals("cd"))
			plugin.getDataManager().set(sender.getName(), "dir", file.getAbsoluteFile().toPath().normalize().toString());
		else if(!plugin.hasPermission(sender, plugin.permEditFileManager))
			sender.sendMessage(ChatColor.RED + "You don't have permissions to do that!!");
		else {
			// Nothing is removed yet; runAction later calls delete on this file.
			ActionQueue.addOperation(new ActionOperation(Action.DELETE_FILE, file.getPath(), file, null));
			sender.sendMessage(ChatColor.AQUA + args[1] + " will be deleted on disable.");
		}
		return true;
	}
}
