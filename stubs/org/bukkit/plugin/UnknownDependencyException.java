// Bukkit API stand-in.
package org.bukkit.plugin;

/**
 * Extends the checked Exception here, unlike Bukkit, where it extends RuntimeException.
 */
public class UnknownDependencyException extends Exception {
	public UnknownDependencyException(String message) {
		super(message);
	}
}
