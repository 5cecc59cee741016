/*
 * Helpers over the server's plugin manager: list plugins coloured by enabled state, read a jar's
 * plugin.yml without loading it, test whether a plugin is known, and unload one. Unloading
 * disables the plugin and, unless isNative() holds, removes it by reflection from the manager's
 * private plugins list, so it no longer shows up in listings.
 */
package me.galnedor.Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import me.galnedor.SMP.SMP;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class PluginUtil {
	SMP plugin = null;
	public PluginUtil(SMP instance) {
		plugin = instance;
	}
	public void printAllPlugin(CommandSender sender) {
		Plugin[] plugins = plugin.getServer().getPluginManager().getPlugins();
		String list = "";
		for(Plugin p : plugins) {
			// Separators go before every name but the first, giving Plugins (2): Vault, SMP.
			if(list.length() > 0)
				list += ChatColor.WHITE + ", ";
			list += (p.isEnabled() ? ChatColor.GREEN : ChatColor.RED) + p.getDescription().getName();
		}
		sender.sendMessage("Plugins (" + plugins.length + "): " + list);
	}
	public PluginDescriptionFile getPDFFromFile(File file) {
		try (JarFile jar = new JarFile(file)) {
			JarEntry entry = jar.getJarEntry("plugin.yml");
			// Any failure, such as a non-jar file or a bad plugin.yml, yields null instead of an
			// exception.
			return entry == null ? null : new PluginDescriptionFile(jar.getInputStream(entry));
		} catch (Exception e) {
			return null;
		}
	}
	public boolean checkPlugin(String name) {
		return plugin.getServer().getPluginManager().getPlugin(name) != null;
	}
	public boolean unloadPlugin(String name) {
		Plugin target = plugin.getServer().getPluginManager().getPlugin(name);
		if(target == null)
			return false;
		plugin.getServer().getPluginManager().disablePlugin(target);
		if(!plugin.isNative()) {
			try {
				Field field = plugin.getServer().getPluginManager().getClass().getDeclaredField("plugins");
				field.setAccessible(true);
				((List<?>) field.get(plugin.getServer().getPluginManager())).remove(target);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
