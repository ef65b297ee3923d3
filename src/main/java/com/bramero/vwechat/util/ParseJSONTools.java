package com.bramero.vwechat.util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a bean from a JSON object by field name: each non-static field of the class (and its
 * superclasses) takes the JSON value under the same name, with an optional key prefix, converted
 * to the field's type. Keys that are missing or JSON null leave the field as it was;
 * a value that doesn't fit its field throws IllegalArgumentException.
 */
public class ParseJSONTools {

	private static final ParseJSONTools instance = new ParseJSONTools();

	private ParseJSONTools() {
	}

	public static ParseJSONTools getInstance() {
		return instance;
	}

	public Object parseObject(JSONObject json, Class<?> type) {
		return parseObject(null, json, type);
	}

	public Object parseJsonToObject(JSONObject json, Class<?> type) {
		return parseObject(null, json, type);
	}

	public Object parse(JSONObject json, Class<?> type) {
		return parseObject(null, json, type);
	}

	/** As above, reading each field under prefix + field name. */
	public Object parseObject(String prefix, JSONObject json, Class<?> type) {
		try {
			return fill(prefix, json, type);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + type.getName() + " from " + json, e);
		}
	}

	private static Object fill(String prefix, JSONObject json, Class<?> type) throws Exception {
		Object bean = type.newInstance();
		String keyPrefix = prefix == null ? "" : prefix;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				String key = keyPrefix + field.getName();
				if (!json.has(key) || json.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				field.set(bean, convert(json, key, field.getType()));
			}
		}
		return bean;
	}

	private static Object convert(JSONObject json, String key, Class<?> type) throws Exception {
		if (type == String.class) {
			return json.getString(key);
		} else if (type == int.class || type == Integer.class) {
			return json.getInt(key);
		} else if (type == long.class || type == Long.class) {
			return json.getLong(key);
		} else if (type == double.class || type == Double.class) {
			return json.getDouble(key);
		} else if (type == float.class || type == Float.class) {
			return (float) json.getDouble(key);
		} else if (type == boolean.class || type == Boolean.class) {
			return json.getBoolean(key);
		}
		return json.get(key);
	}
}
