/*
 * Turns a response body into a JSONObject or JSONArray before any subclass callback sees it. On
 * success, sendSuccessMessage parses the body and posts a MSG_SUCCESS message holding the status
 * code and the parsed value. handleMessage unpacks that message, and dispatchResponse picks the
 * object or array callback. A body that fails to parse becomes a failure. Failure bodies are
 * parsed the same way to choose the object, array or plain-string failure callback.
 */
package com.android.comicsisland.w;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Response handler that parses the response body as JSON and dispatches it
 * to the JSON object or JSON array callbacks.
 * <p>
 * Override {@link #onJsonObject(JSONObject)} and {@link #onJsonArray(JSONArray)}
 * (or the status code variants) for success, and
 * {@link #onFailureJsonObject(Throwable, JSONObject)} and
 * {@link #onFailureJsonArray(Throwable, JSONArray)} for failures.
 */
public class JsonResponseHandler extends ResponseHandler {
	/**
	 * Message id for parsed success results. handleMessage passes any other id to ResponseHandler,
	 * so this value must differ from the ids the parent uses.
	 */
	protected static final int MSG_SUCCESS = 100;

	/**
	 * Success callback from Http response when JSON response is a JSON Object
	 * @param returnContent deserialized JSON response object
	 */
	public void onJsonObject(JSONObject returnContent) {
	}

	/**
	 * Success callback from Http reponse when JSON response is a JSON Array
	 * @param returnContent deserialized JSON response array
	 */
	public void onJsonArray(JSONArray returnContent) {
	}

	/**
	 * Success callback from Http response
	 * @param returnContent deserialized JSON response object
	 */
	public void onSuccessJsonObject(int statusCode, JSONObject returnContent) {
		// The default forwards to the callback without a status code, so a subclass may override
		// either one.
		onJsonObject(returnContent);
	};

	/**
	 * Success callback from Http response
	 * @param returnContent deserialized JSON response array
	 */
	public void onSuccessJsonArray(int statusCode, JSONArray returnContent) {
		onJsonArray(returnContent);
	};

	/**
	 * Failure callback from Http response when JSON reponse is a JOSN Object
	 * @param e Throwable describing the errors
	 * @param errorContent deserialzed JSON response
	 */
	public void onFailureJsonObject(Throwable e, JSONObject errorContent) {
	}

	/**
	 * Failure callback from Http response when JSON response is a JSON Array
	 * @param e Throwable describing the errors
	 * @param errorContent deserialized JSON Array
	 */
	public void onFailureJsonArray(Throwable e, JSONArray errorContent) {
	}

	@Override
	protected void sendSuccessMessage(int statusCode, String responseBody) {
		try {
			Object jsonResponse = parseResponse(responseBody);
			// The array holds the status code, boxed as Integer, at index 0 and the parsed value
			// at index 1. This matches the casts in handleMessage.
			sendMessage(obtainMessage(MSG_SUCCESS, new Object[] { statusCode, jsonResponse }));
		} catch (JSONException e) {
			sendFailureMessage(e, responseBody);
		}
	}

	@Override
	protected void handleMessage(Message message) {
		switch (message.what) {
			case MSG_SUCCESS:
				Object[] response = (Object[]) message.obj;
				dispatchResponse(((Integer) response[0]).intValue(), response[1]);
				break;
			default:
				super.handleMessage(message);
				break;
		}
	}

	protected void dispatchResponse(int statusCode, Object jsonResponse) {
		if (jsonResponse instanceof JSONObject) {
			this.onSuccessJsonObject(statusCode, (JSONObject) jsonResponse);
		} else if (jsonResponse instanceof JSONArray) {
			this.onSuccessJsonArray(statusCode, (JSONArray) jsonResponse);
		} else {
			// Reached when the body was not JSON. In that case parseResponse returns the trimmed
			// String, which is reported here as a failure with a null object.
			this.onFailureJsonObject(new JSONException("Unexpected type "
					+ jsonResponse.getClass().getName()), (JSONObject) null);
		}
	}

	protected Object parseResponse(String responseBody) throws JSONException {
		Object result = null;
		// Only a body that starts with { or [ after trimming is parsed. Anything else, including
		// an empty body, is returned as the trimmed string. Example: " [1,2] " gives a JSONArray
		// and "ok" gives "ok". A null body throws NullPointerException, which is not a
		// JSONException.
		responseBody = responseBody.trim();
		if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
			result = new JSONTokener(responseBody).nextValue();
		}
		if (result == null) {
			result = responseBody;
		}
		return result;
	}

	@Override
	protected void handleFailureMessage(Throwable e, String error) {
		try {
			// A null error reaches onFailure as an empty string. Non-JSON text reaches onFailure
			// unchanged, and malformed JSON falls back to onFailure as well.
			if (error != null) {
				Object jsonResponse = parseResponse(error);
				if (jsonResponse instanceof JSONObject) {
					onFailureJsonObject(e, (JSONObject) jsonResponse);
				} else if (jsonResponse instanceof JSONArray) {
					onFailureJsonArray(e, (JSONArray) jsonResponse);
				} else {
					onFailure(e, error);
				}
			} else {
				onFailure(e, "");
			}
		} catch (JSONException ex) {
			onFailure(e, error);
		}
	}
}
