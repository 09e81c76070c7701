package com.ixvario.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON through Gson, with the entities' field names as they are. Whole numbers inside a reply's
 * modelData stay whole, so a re-read field such as a page number keeps its text "2".
 */
public class JsonUtil {
	private static final Gson gson = new GsonBuilder()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T jsonToObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static <T> List<T> jsonToList(String json, Class<T> clazz) {
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}

	/** Reads the part of a reply's modelData named key as a list of clazz. */
	public static <T> List<T> jsonMapToList(Map<String, Object> map, String key, Class<T> clazz) {
		return jsonToList(toJson(map.get(key)), clazz);
	}

	/** Reads the part of a reply's modelData named key as one clazz. */
	public static <T> T jsonMapToObject(Map<String, Object> map, String key, Class<T> clazz) {
		return jsonToObject(toJson(map.get(key)), clazz);
	}
}
