/*
 * Add-on contract: registerModule checks getVersion before handing the plugin to onRegister.
 */
package me.galnedor.SMP.Module;

import me.galnedor.SMP.SMP;

public interface SMPModule {
	int getVersion();
	void onRegister(SMP plugin);
}
