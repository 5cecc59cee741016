// Bukkit API stand-in.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.*;

public class YamlConfiguration {
	private Map<Object, Object> root = new LinkedHashMap<Object, Object>();
	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException, InvalidConfigurationException {
		try {
			Object data = new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			if(data != null)
				root = (Map<Object, Object>) data;
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException(e.toString());
		}
	}
	public Object get(String path) {
		Object value = root;
		for(String key : path.split("\\."))
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		return value;
	}
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<Object, Object> map = root;
		for(int i = 0; i < keys.length - 1; i ++) {
			if(!(map.get(keys[i]) instanceof Map))
				map.put(keys[i], new LinkedHashMap<Object, Object>());
			map = (Map<Object, Object>) map.get(keys[i]);
		}
		// Setting null keeps the key with a null value in this stub, unlike Bukkit, which removes
		// the path.
		map.put(keys[keys.length - 1], value);
	}
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(root).getBytes("UTF-8"));
	}
}
