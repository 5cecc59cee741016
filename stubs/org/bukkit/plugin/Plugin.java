// Bukkit API stand-in.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.command.*;

public abstract class Plugin {
	/**
	 * Unlike Bukkit, whose loader fills these, nothing here sets them.
	 */
	Server server;
	PluginDescriptionFile description;
	File file;
	boolean enabled;
	public Server getServer() {
		return server;
	}
	public PluginDescriptionFile getDescription() {
		return description;
	}
	public File getDataFolder() {
		return new File(file.getParentFile(), description.getName());
	}
	protected File getFile() {
		return file;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void onEnable() {
	}
	public void onDisable() {
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return false;
	}
}
