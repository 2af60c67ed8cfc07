/* Stand-in for the publisher's library com.gamelikeapp.api: a set of named settings. */
package com.gamelikeapp.api.config;

import java.util.HashMap;
import java.util.Map;

public class BaseConfig {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public BaseConfig putString(String key, String value) {
		return put(key, value);
	}

	public BaseConfig putInt(String key, int value) {
		return put(key, value);
	}

	BaseConfig put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	/** The value as text, or "" when it is not set. */
	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		Object value = values.get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	/** The value as a number, or 0 when it is not set or not a number. */
	public int getInt(String key) {
		Object value = values.get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		Object value = values.get(key);
		return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
	}
}
