// Bukkit API stand-in.
package org.bukkit;

/**
 * Holds only six of Bukkit's colours.
 */
public enum ChatColor {
	AQUA, GRAY, GREEN, RED, WHITE, YELLOW;
	@Override
	public String toString() {
		return "\u00A7" + "b7acfe".charAt(ordinal());
	}
}
