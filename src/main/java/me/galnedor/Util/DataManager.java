/*
 * Per-sender store keyed as name:key, such as tester:dir, in a concurrent map; missing entries
 * give null.
 */
package me.galnedor.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
	public Object get(String name, String key) {
		return data.get(name + ":" + key);
	}
	public void set(String name, String key, Object value) {
		data.put(name + ":" + key, value);
	}
}
