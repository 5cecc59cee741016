/*
 * Listener that only holds the SMP instance; it declares no handlers.
 */
package me.galnedor.Util;

import me.galnedor.SMP.SMP;

import org.bukkit.event.Listener;

public class ChatManager implements Listener {
	SMP plugin = null;
	public ChatManager(SMP instance) {
		plugin = instance;
	}
}
