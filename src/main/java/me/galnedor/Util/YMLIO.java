/*
 * A YamlConfiguration bound to one file, loaded at construction if it exists and written back by
 * save().
 */
package me.galnedor.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public class YMLIO extends YamlConfiguration {
	private final File file;
	private boolean forceSave = false;
	public YMLIO(File file) throws IOException, InvalidConfigurationException {
		this.file = file;
		if(file.exists())
			load(file);
	}
	public void setForceSave(boolean forceSave) {
		this.forceSave = forceSave;
	}
	@SuppressWarnings("unchecked")
	public <T> T get(String path, T def) {
		Object value = get(path);
		// A missing value or one of another type, e.g. x against default 5, is replaced by the
		// default and returned, as is any value while forceSave is on.
		if(forceSave || !def.getClass().isInstance(value)) {
			set(path, def);
			return def;
		}
		return (T) value;
	}
	public List<String> getStringList(String path, List<String> def) {
		return get(path, def);
	}
	public void save() throws IOException {
		save(file);
	}
}
