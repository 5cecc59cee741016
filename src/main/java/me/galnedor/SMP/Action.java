/*
 * Names the four kinds of deferred step that ActionOperation.runAction carries out.
 */
package me.galnedor.SMP;

public enum Action {
	DELETE_FILE, UNLOAD_PLUGIN, UPDATE_PLUGIN, UNINSTALL_PLUGIN
}
