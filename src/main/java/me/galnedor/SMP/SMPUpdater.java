/*
 * Reads a YAML feed from updateURL plus updateSlug and compares its name with the running version.
 * A new name records updateName, the download's content length and updateAvailable; in check mode
 * it also logs and tells operators, stopping unless enableAutoUpdate is on. Otherwise the jar is
 * downloaded through PluginManager.download, and success clears updateAvailable.
 */
package me.galnedor.SMP;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.event.Listener;
import org.yaml.snakeyaml.Yaml;

public class SMPUpdater implements Runnable, Listener {
	SMP plugin = null;
	private final boolean check;
	public SMPUpdater(SMP instance, boolean check) {
		plugin = instance;
		this.check = check;
	}
	@Override
	public void run() {
		try (InputStream in = new URL(plugin.updateURL + plugin.updateSlug).openStream()) {
			Map<?, ?> feed = new Yaml().load(in);
			String name = String.valueOf(feed.get("name"));
			String url = String.valueOf(feed.get("url"));
			// Check mode skips a name already recorded, so each version is announced once.
			if(name.equals(plugin.getDescription().getVersion()) || check && name.equals(plugin.updateName))
				return;
			plugin.updateName = name;
			plugin.updateSize = new URL(url).openConnection().getContentLengthLong();
			plugin.updateAvailable = true;
			if(check) {
				String message = "[SMP] Update available: v" + name;
				plugin.log.info(message + " (" + plugin.updateSize + " bytes)");
				plugin.notifyOp(ChatColor.AQUA + message);
				if(!plugin.enableAutoUpdate)
					return;
			}
			plugin.updateAvailable = !PluginManager.download(plugin.getDescription().getName(), plugin.getPluginFile(), url);
		} catch (Exception e) {
			plugin.log.info("[SMP] Could not read the update feed: " + e);
		}
	}
}
