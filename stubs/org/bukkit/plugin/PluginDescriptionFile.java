// Bukkit API stand-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<?, ?> yml;
	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		try {
			yml = Objects.requireNonNull(new Yaml().load(stream));
		} catch (RuntimeException e) {
			throw new InvalidDescriptionException(e.toString());
		}
	}
	/**
	 * Missing name, version or main reads as the text null here; Bukkit rejects such files.
	 */
	public String getName() {
		return String.valueOf(yml.get("name"));
	}
	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}
	public String getFullName() {
		return getName() + " v" + getVersion();
	}
	public String getMain() {
		return String.valueOf(yml.get("main"));
	}
	public List<?> getDepend() {
		return yml.containsKey("depend") ? (List<?>) yml.get("depend") : new ArrayList<Object>();
	}
	public Map<?, ?> getCommands() {
		return yml.containsKey("commands") ? (Map<?, ?>) yml.get("commands") : new HashMap<Object, Object>();
	}
}
