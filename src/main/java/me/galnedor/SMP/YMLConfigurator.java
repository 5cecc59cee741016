/*
 * Handles the ymlconfigurator command on one YAML file per sender: open keeps a YMLIO in the data
 * manager, get prints a dotted path, set stores a value and save writes the file. Only set and
 * save need the edit permission, and any exception, such as a missing file on open, reaches the
 * sender as its message.
 */
package me.galnedor.SMP;

import java.io.File;
import java.io.IOException;

import me.galnedor.Util.YMLIO;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public class YMLConfigurator {
	public static SMP plugin = null;
	public static boolean processCommand(CommandSender sender, String commandLabel,
			String[] args) {
		String sub = args.length > 0 ? args[0].toLowerCase() : "";
		boolean edit = sub.equals("set") && args.length >= 3 || sub.equals("save") && args.length == 1;
		YMLIO yml = (YMLIO) plugin.getDataManager().get(sender.getName(), "yml");
		try {
			if(sub.equals("open") && args.length == 2) {
				if(!new File(args[1]).isFile())
					throw new IOException("File not found.");
				plugin.getDataManager().set(sender.getName(), "yml", new YMLIO(new File(args[1])));
				sender.sendMessage(ChatColor.AQUA + "Opened " + args[1]);
			} else if(!edit && !(sub.equals("get") && args.length == 2))
				return Help.processCommand(sender, commandLabel, new String[] {"ymlconfigurator"});
			else if(edit && !plugin.hasPermission(sender, plugin.permEditYMLConfigurator))
				sender.sendMessage(ChatColor.RED + "You don't have permissions to do that!!");
			else if(yml == null)
				sender.sendMessage(ChatColor.RED + "No file opened.");
			else if(sub.equals("get"))
				sender.sendMessage(ChatColor.AQUA + args[1] + ": " + ChatColor.YELLOW + yml.get(args[1]));
			else if(sub.equals("save")) {
				yml.save();
				sender.sendMessage(ChatColor.AQUA + "File saved.");
			} else {
				// Remaining words join with single spaces, so set a.b hello world stores hello
				// world.
				String text = args[2];
				for(int i = 3; i < args.length; i ++)
					text += " " + args[i];
				// Parsed as YAML, 20 becomes the integer 20 and saves unquoted; otherwise the text
				// stays a string.
				Object value = plugin.readYMLasNormal ? new Yaml().load(text) : text;
				yml.set(args[1], value);
				if(plugin.saveOnSet)
					yml.save();
				sender.sendMessage(ChatColor.AQUA + (plugin.showOnSet ? args[1] + ": " + ChatColor.YELLOW + value : "Value set."));
			}
		} catch (Exception e) {
			sender.sendMessage(ChatColor.RED + "Error: " + e.getMessage());
		}
		return true;
	}
}
