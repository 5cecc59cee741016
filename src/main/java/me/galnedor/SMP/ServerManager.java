/*
 * Handles /servermanager. With no arguments it prints the plugin version, the enabled state of the
 * three modules and the commands available. With "update" it starts an asynchronous SMPUpdater
 * run, but only when SMP has flagged an update as available. Any other argument gets the shared
 * "Command not available" reply.
 */
package me.galnedor.SMP;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ServerManager {
	/**
	 * Set by SMP.onEnable before any command is dispatched; processCommand reads the version,
	 * enable flags and scheduler through it.
	 */
	public static SMP plugin = null;
	public static boolean processCommand(CommandSender sender, String commandLabel,
			String[] args) {
		String slash = "";
		if(sender instanceof Player)
			slash = "/";
		// The status page lists a module's command only when that module's enable flag is set.
		if(args.length <= 0) {
			sender.sendMessage(ChatColor.GRAY + "====================");
			sender.sendMessage(ChatColor.AQUA + "SMP v" + ChatColor.YELLOW + plugin.getDescription().getVersion() + ChatColor.AQUA + " by " + ChatColor.GREEN + "smpdev");
			sender.sendMessage(ChatColor.GRAY + "====================");
			sender.sendMessage(ChatColor.GRAY + "Status:");
			sender.sendMessage("  " + ChatColor.GREEN + "File Manager" + ChatColor.GRAY + ": " + (plugin.enableFileManager ? ChatColor.AQUA + "Enabled" : ChatColor.RED + "Disabled"));
			sender.sendMessage("  " + ChatColor.GREEN + "YML Configurator" + ChatColor.GRAY + ": " + (plugin.enableYMLConfigurator ? ChatColor.AQUA + "Enabled" : ChatColor.RED + "Disabled"));
			sender.sendMessage("  " + ChatColor.GREEN + "Plugin Manager" + ChatColor.GRAY + ": " + (plugin.enablePluginManager ? ChatColor.AQUA + "Enabled" : ChatColor.RED + "Disabled"));
			sender.sendMessage(ChatColor.GRAY + "Commands:");
			sender.sendMessage("  " + ChatColor.YELLOW + slash + "servermanager" + ChatColor.GREEN + " =" + ChatColor.AQUA + " Server Manager commands");
			sender.sendMessage("  " + ChatColor.YELLOW + slash + "servermanagerhelp" + ChatColor.GREEN + " = " +ChatColor.AQUA + "Server Manager help commands");
			if(plugin.enableFileManager) sender.sendMessage("  " + ChatColor.YELLOW + slash + "filemanager" + ChatColor.GREEN + " = " +ChatColor.AQUA + "File Manager commands");
			if(plugin.enableYMLConfigurator) sender.sendMessage("  " + ChatColor.YELLOW + slash + "ymlconfigurator" + ChatColor.GREEN + " = " +ChatColor.AQUA + "YML Configurator commands");
			if(plugin.enablePluginManager) sender.sendMessage("  " + ChatColor.YELLOW + slash + "pluginmanager" + ChatColor.GREEN + " = " + ChatColor.AQUA + "Plugin Manager commands");
			sender.sendMessage(ChatColor.GRAY + "====================");
			return true;
		}
		if(args.length >= 1) {
			// The subcommand is matched case-insensitively, and only the first argument is read,
			// so "update x" behaves like "update".
			if(args[0].equalsIgnoreCase("update")) {
				if(plugin.updateAvailable) {
					sender.sendMessage(ChatColor.AQUA + "Start updating...");
					// A new SMPUpdater built with false runs once on a scheduler thread, separate
					// from the hourly one created in onEnable.
					plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new SMPUpdater(plugin, false));
				} else {
					sender.sendMessage(ChatColor.AQUA + "No update available.");
				}
				return true;
			}
		}
		// Reached for any first argument other than update; like SMP.onCommand, it returns true,
		// so Bukkit prints no usage text.
		sender.sendMessage(ChatColor.YELLOW + "Command not available.");
		sender.sendMessage(ChatColor.GRAY + "For help, type \"" + ChatColor.YELLOW + slash + "servermanagerhelp" + ChatColor.GRAY + "\".");
		return true;
	}
}
