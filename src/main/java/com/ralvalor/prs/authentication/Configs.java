package com.ralvalor.prs.authentication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * 
 * Description: 鉴权模块配置. Typed, trimmed read access to the merged content of
 * prsAuth.properties (and prsAuthdb.properties in network area 1), as loaded by AuthInit.
 */
public class Configs {

	private final Properties props;

	public Configs(Properties props) {
		// A copy, so later changes to the caller's Properties do not leak in.
		this.props = new Properties();
		if (props != null) {
			for (String key : props.stringPropertyNames()) {
				this.props.setProperty(key, props.getProperty(key));
			}
		}
	}

	/**
	 * The trimmed value, or null when the key is absent or blank.
	 */
	public String getString(String key) {
		String value = props.getProperty(key);
		if (value == null) {
			return null;
		}
		value = value.trim();
		return value.isEmpty() ? null : value;
	}

	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * The value as an int; the default when absent, blank or not a number.
	 */
	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true", "1", "yes" and "on" (any case) are true; absent or blank gives the default; any other
	 * value is false.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		if (value == null) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value)
				|| "on".equalsIgnoreCase(value);
	}

	/**
	 * All keys that start with prefix, sorted, so rules are always read in the same order.
	 */
	public List<String> getKeys(String prefix) {
		List<String> keys = new ArrayList<String>();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		Collections.sort(keys);
		return keys;
	}
}
