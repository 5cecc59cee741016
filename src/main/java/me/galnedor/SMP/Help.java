/*
 * Prints usage lines from the commands table, whose rows hold a command name followed by
 * subcommand and description pairs. With no argument every enabled row prints; otherwise only the
 * row named by args[0], ignoring case.
 */
package me.galnedor.SMP;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Help {
	public static SMP plugin = null;
	// each command, then its subcommands and what they do
	private static final String[][] commands = {
		{"servermanager", "", "Status", "update", "Update SMP"},
		{"servermanagerhelp", "[command]", "Help"},
		{"filemanager", "ls", "List files", "cd <dir>", "Change directory", "delete <file>", "Delete on disable"},
		{"ymlconfigurator", "open <file>", "Open a file", "get <path>", "Show a value", "set <path> <value>", "Set a value", "save", "Save the file"},
		{"pluginmanager", "load <jar>", "Load", "enable <plugin>", "Enable", "disable <plugin>", "Disable",
			"unload <plugin>", "Unload on disable", "uninstall <plugin>", "Uninstall on disable", "update <plugin> <url>", "Update on disable"}
	};
	public static boolean processCommand(CommandSender sender, String commandLabel,
			String[] args) {
		String slash = "";
		if(sender instanceof Player)
			slash = "/";
		// Order must follow the rows of commands, since enabled[c] gates row c.
		boolean[] enabled = {true, true, plugin.enableFileManager, plugin.enableYMLConfigurator, plugin.enablePluginManager};
		boolean found = false;
		for(int c = 0; c < commands.length; c ++)
			if(enabled[c] && (args.length <= 0 || args[0].equalsIgnoreCase(commands[c][0])))
				for(int i = 1; i < commands[c].length; i += 2, found = true)
					sender.sendMessage("  " + ChatColor.YELLOW + slash + (commands[c][0] + " " + commands[c][i]).trim() + ChatColor.GREEN + " = " + ChatColor.AQUA + commands[c][i + 1]);
		// found turns true only after a line prints, so a disabled or unknown name gets this
		// message.
		if(!found)
			sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		return true;
	}
}
