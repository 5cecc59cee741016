/*
 * One deferred step, built when a command is handled and performed later by runAction, which
 * reports whether it succeeded.
 */
package me.galnedor.SMP;

import java.io.File;

public class ActionOperation {
	private final Action action;
	private final String name;
	private final File file;
	private final File update;
	public ActionOperation(Action action, String name, File file, File update) {
		this.action = action;
		this.name = name;
		this.file = file;
		this.update = update;
	}
	public Action getAction() {
		return action;
	}
	public String getName() {
		return name;
	}
	public boolean runAction(SMP plugin) {
		if(action == Action.DELETE_FILE)
			return file.delete();
		if(action == Action.UNLOAD_PLUGIN)
			return plugin.getPluginUtil().unloadPlugin(name);
		// Uninstall unloads first; the && skips deleting the jar when unloading fails.
		if(action == Action.UNINSTALL_PLUGIN)
			return plugin.getPluginUtil().unloadPlugin(name) && file.delete();
		// Every other action falls through to here, so UPDATE_PLUGIN renames update onto file.
		return update.renameTo(file);
	}
}
