/*
 * Null-tolerant helpers around org.json for converting a Bundle to a JSON string, parsing text,
 * and reading typed values. A null object, a missing key or an unconvertible value yields the
 * given default instead of an exception.
 */
package com.bririrex.ad.core;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	/**
	 * A null Bundle gives "{}". Values JSONObject rejects, such as a NaN Double, are skipped
	 * silently.
	 */
	public static String jsonString(Bundle bundle) {
		String result = "{}";
		if (bundle!=null) {
			JSONObject json = new JSONObject();
			
			Set<String> keys = bundle.keySet();
			for (String k : keys) {
				try {
					json.put(k, bundle.get(k));
				} catch (JSONException e) {
				}
			}
			result = json.toString();
			
		}
		return result;
	}
	
	public static JSONObject parse(String jsonTxt) {
		JSONObject result = null;
		// The text is parsed twice: once in valid, and again here to build the result.
		if (!TextUtils.isEmpty(jsonTxt) && valid(jsonTxt)) {
			try {
				JSONTokener tokener = new JSONTokener(jsonTxt);
				result = (JSONObject) tokener.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}
	
	public static boolean queryAsBoolean(JSONObject json, String key, boolean defaultVal) {
		boolean result = defaultVal;
		if (json!=null) {
			try {
				// getBoolean also accepts the strings "true" and "false".
				result = json.getBoolean(key);
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	public static int queryAsInt(JSONObject json, String key) {
		return queryAsInt(json, key, 0);
	}
	
	public static int queryAsInt(JSONObject json, String key, int defaultVal) {
		int result = defaultVal;
		if (json!=null) {
			try {
				// getInt coerces numbers and numeric strings, so an errno sent as the text "1000"
				// still reads as 1000.
				result = json.getInt(key);
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	public static JSONObject queryAsObject(JSONObject json, String key) {
		return queryAsObject(json, key, null);
	}
	
	public static JSONObject queryAsObject(JSONObject json, String key, JSONObject defaultVal) {
		JSONObject result = defaultVal;
		if (json!=null) {
			try {
				result = json.getJSONObject(key);
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	public static String queryAsString(JSONObject json, String key) {
		return queryAsString(json, key, "");
	}
	
	public static String queryAsString(JSONObject json, String key, String defaultVal) {
		String result = defaultVal;
		if (json!=null) {
			try {
				// getString turns non-string values into text, so the number 5 becomes "5".
				result = json.getString(key);
			} catch (JSONException e) {
			}
		}
		return result;
	}
	
	/**
	 * Accepts either object or array text. For example, "[1]" and "{}" are valid, while "abc" and
	 * "" are not.
	 */
	public static boolean valid(String jsonTxt) {
		boolean result = false;
		if (!TextUtils.isEmpty(jsonTxt)) {
			try {
				new JSONObject(jsonTxt);
				result = true;
			} catch (JSONException e) {
				try {
					new JSONArray(jsonTxt);
					result = true;
				} catch (JSONException e1) {
				}
			}
		}
		return result;
	}
}
