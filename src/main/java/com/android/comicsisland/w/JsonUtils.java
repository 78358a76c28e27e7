/*
 * Static helpers that turn JSON text into objects with Gson or read a single field with org.json.
 * Most of them return null rather than throw on bad input.
 */
package com.android.comicsisland.w;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tool class for api client
 * 
 */
public class JsonUtils {
	/**
	 * Verify this json string is an error string
	 */
	public static boolean isErrorResponse(String json) {
		// A plain substring test, so any text containing err_msg counts as an error, even when it
		// appears inside a value. A null argument throws.
		if (json.contains("err_msg"))
			return true;

		return false;
	}

	/**
	 * Parse a single json string into object
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> Object parseObject(String json, Class<T> clazz) {
		Object entity = null;
		try {
			Gson gson = new Gson();
			// Returns null if Gson throws. The result is typed Object, so callers must cast it.
			entity = gson.fromJson(json, clazz);


		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
		return entity;
	}

	/**
	 * Parse json string into json list
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
		ArrayList<T> mList = null;
		try {
			Gson gson = new Gson();
			// If the text is not a JSON array, null is returned. If one element fails to convert,
			// the elements converted before it are returned.
			JsonArray array = new JsonParser().parse(json).getAsJsonArray();
			mList = new ArrayList<T>();
			for (JsonElement element : array) {
				mList.add(gson.fromJson(element, clazz));
			}
		} catch (Exception ex) {
		}
		return mList;
	}

	/**
	 * Get single specified field value from this json string
	 * 
	 * @param jsonString
	 * @param field
	 * @return
	 */
	public static String getJsonField(String jsonString, String field) {
		String value = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// getString throws when the field is missing, so a missing field, non-object text or
			// null input all yield null. On Android, non-string values are coerced, so
			// {"code":200} gives "200".
			value = jsonObject.getString(field);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return value;
	}

	public static String getString(String jsonString, String field) {
		return getJsonField(jsonString, field);
	}
}
