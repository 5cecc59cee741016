// Vault API stand-in.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public abstract class Permission {
	public abstract String getName();
	public abstract boolean has(CommandSender sender, String permission);
}
