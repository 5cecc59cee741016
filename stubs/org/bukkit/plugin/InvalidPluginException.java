// Bukkit API stand-in.
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {
	public InvalidPluginException(String message) {
		super(message);
	}
}
