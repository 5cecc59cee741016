/*
 * Static list of pending operations shared by all commands; Vector synchronizes each call, so
 * scheduler tasks may add while others read by index.
 */
package me.galnedor.SMP;

import java.util.List;
import java.util.Vector;

public class ActionQueue {
	private static final List<ActionOperation> operations = new Vector<ActionOperation>();
	public static void addOperation(ActionOperation operation) {
		operations.add(operation);
	}
	public static int getSize() {
		return operations.size();
	}
	public static ActionOperation getOperation(int index) {
		return operations.get(index);
	}
	public static void clearOperations() {
		operations.clear();
	}
}
