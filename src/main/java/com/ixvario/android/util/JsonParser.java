package com.ixvario.android.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the speech recognizer's dictation result: {"ws":[{"cw":[{"w":"word"}]}, ...]}.
 */
public class JsonParser {

	/** The best word of every segment, joined; "" for a result that does not parse. */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				ret.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
