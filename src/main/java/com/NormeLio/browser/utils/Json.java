/*
 * Wraps an org.json JSONObject so that lookups do not pass JSONException on to callers. Each
 * getter catches it, logs it and returns a fallback: false, 0, 0.0, an empty string, a fresh
 * Object, an empty wrapper or an empty array. Nested objects and arrays of objects come back
 * wrapped again, so lookups can be chained. The array-index getters fetch the named array and then
 * read one element from it.
 */
package com.NormeLio.browser.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

	/**
	 * Starts as an empty object, so a string that fails to parse still leaves every lookup running
	 * against an empty object and returning its default.
	 */
	private JSONObject _json = new JSONObject();

	/**
	 * use json string as init param
	 * 
	 * @param json
	 *            json string
	 */
	public Json(String json) {
		try {
			// On a parse failure this assignment never happens and the empty object from the field
			// initializer stays.
			_json = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}
	}

	/**
	 * use json object as init param
	 * 
	 * @param json
	 *            json object
	 */
	public Json(JSONObject json) {
		// The reference is stored as given, so later changes made to that JSONObject elsewhere
		// show up in lookups through this wrapper.
		this._json = json;
	}

	public Object get(String name) {
		// The fallback is a plain new Object rather than null, so a missing key gives a non-null
		// value that matches no JSON type.
		Object obj = new Object();

		try {
			obj = _json.get(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return obj;
	}

	public boolean getBoolean(String name) throws JSONException {
		boolean returnBoolean = false;

		try {
			returnBoolean = _json.getBoolean(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnBoolean;
	}

	public int getInt(String name) {
		int returnInt = 0;

		try {
			returnInt = _json.getInt(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnInt;
	}

	public double getDouble(String name) {
		double returnDouble = 0.0;

		try {
			returnDouble = _json.getDouble(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnDouble;
	}

	public String getString(String name) {
		String returnStr = "";

		try {
			returnStr = _json.getString(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnStr;
	}

	public long getLong(String name) {
		long returnLong = 0;

		try {
			returnLong = _json.getLong(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnLong;
	}

	public Json getJSon(String name) {
		// A missing or non-object value leaves this empty object in place, so the caller gets an
		// empty wrapper rather than null.
		JSONObject returnObj = new JSONObject();

		try {
			returnObj = _json.getJSONObject(name);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return new Json(returnObj);
	}

	public Json[] getJSonArray(String name) {
		// A missing key or a non-array value returns this empty array. If some element is not an
		// object, the array already sized to the full length is returned, with null in every slot
		// from the failing index on.
		Json[] returnJSons = new Json[0];
		try {
			JSONArray array = _json.getJSONArray(name);
			returnJSons = new Json[array.length()];
			for (int i = 0; i < array.length(); i++) {
				returnJSons[i] = new Json(array.getJSONObject(i));
			}
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnJSons;
	}

	@Override
	public String toString() {
		return _json.toString();
	}

	// 两个参数 专为针对数组类型数据获取而准备
	public int getArrayIntAt(String name, int index) {
		// Each array getter re-fetches the named array on every call. An out-of-range index or a
		// wrong element type is caught like a missing key and gives the default, here 0.
		int returnInt = 0;

		try {
			JSONArray array = _json.getJSONArray(name);
			returnInt = array.getInt(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnInt;
	}

	public long getArrayLongAt(String name, int index) {
		long returnLng = 0;

		try {
			JSONArray array = _json.getJSONArray(name);
			returnLng = array.getLong(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnLng;
	}

	public String getArrayStringAt(String name, int index) {
		String returnStr = "";

		try {
			JSONArray array = _json.getJSONArray(name);
			returnStr = array.getString(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnStr;
	}

	public Boolean getArrayBoolAt(String name, int index) {
		// The return type is a boxed Boolean, but the fallback is false rather than null.
		Boolean returnBool = false;

		try {
			JSONArray array = _json.getJSONArray(name);
			returnBool = array.getBoolean(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnBool;
	}

	public Object getArrayObjectAt(String name, int index) {
		Object obj = new Object();

		try {
			JSONArray array = _json.getJSONArray(name);
			obj = array.get(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return obj;
	}

	public double getArrayDoubleAt(String name, int index) {
		double returnDouble = 0.0;

		try {
			JSONArray array = _json.getJSONArray(name);
			returnDouble = array.getDouble(index);
		} catch (JSONException e) {
			Log.e("com.pcpop.common.json", e.toString());
		}

		return returnDouble;
	}
}
