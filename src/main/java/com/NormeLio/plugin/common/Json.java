/*
 * Wraps an org.json JSONObject so callers read and write values without handling JSONException. On
 * failure every getter logs and returns a default: 0, 0.0, false, an empty string, a plain Object,
 * an empty wrapper or an empty array. Nested objects and array elements come back as new Json
 * wrappers around the same JSONObject instances, so changes made through them reach the parent.
 */
package com.NormeLio.plugin.common;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json
	{
		/**
		 * Starts as an empty object, so the wrapper stays non-null when the string constructor
		 * receives invalid JSON.
		 */
		private JSONObject _json = new JSONObject();

		public Json()
			{
				init("{}");
			}

		public Json(String json)
			{
				init(json);
			}

		// wraps an existing JSONObject (array elements and nested objects)
		public Json(JSONObject json)
			{
				// Keeps the given reference without copying, so edits made through either side are
				// shared.
				_json = json;
			}

		public void init(String json)
			{
				try
					{
						// On a parse failure _json keeps its previous value, so calling init again
						// with bad text leaves the existing data as it was.
						_json = new JSONObject(json);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
			}

		public JSONObject get()
			{
				return _json;
			}

		public Object get(String name)
			{
				// A missing key yields a new plain Object rather than null, so a caller testing
				// for null will not detect the failure.
				Object result = new Object();
				try
					{
						result = _json.get(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}

				return result;
			}

		public void set(String name, Object obj)
			{
				try
					{
						// Under org.json rules a null value removes the key instead of storing a
						// null.
						_json.put(name, obj);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
			}

		public void setJSonArray(String name, Json[] obj)
			{
				JSONArray array = new JSONArray();
				for (Json s : obj)
					array.put(s.get());
				try
					{
						_json.put(name, array);
					} catch (Exception e)
					{
						// ignored
					}
			}

		public boolean getBoolean(String name)
			{
				boolean returnBoolean = false;
				try
					{
						returnBoolean = _json.getBoolean(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return returnBoolean;
			}

		public void setBoolean(String name, boolean value)
			{
				try
					{
						_json.put(name, value);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
			}

		public int getInt(String name)
			{
				int returnInt = 0;
				try
					{
						returnInt = _json.getInt(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return returnInt;
			}

		public void setInt(String name, int value)
			{
				try
					{
						_json.put(name, value);
					} catch (JSONException e)
					{
						// ignored
					}
			}

		public double getDouble(String name)
			{
				double returnDouble = 0.0;
				try
					{
						returnDouble = _json.getDouble(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return returnDouble;
			}

		public String getString(String name)
			{
				String returnStr = "";
				try
					{
						// org.json's getString coerces other types to text, so a number stored
						// under the key comes back as its text rather than as the empty default.
						returnStr = _json.getString(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return returnStr;
			}

		public void setString(String name, String value)
			{
				try
					{
						_json.put(name, value);
					} catch (Exception e)
					{
						// ignored
					}
			}

		public long getLong(String name)
			{
				long returnLong = 0L;
				try
					{
						returnLong = _json.getLong(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}

				return returnLong;
			}

		public void setLong(String name, long value)
			{
				try
					{
						_json.put(name, value);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
			}

		public Json getJSon(String name)
			{
				JSONObject returnObj = new JSONObject();
				try
					{
						returnObj = _json.getJSONObject(name);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				// A missing or non-object value returns a wrapper around a fresh empty object that
				// is detached from this one, so setting values on it does not change the parent.
				return new Json(returnObj);
			}

		public Json[] getJSonArray(String name)
			{
				Json[] returnJSons = new Json[0];
				try
					{
						JSONArray array = _json.getJSONArray(name);
						// The result is sized before the loop. If an element is not an object, the
						// exception leaves that slot and all later ones null, while earlier slots
						// stay filled.
						returnJSons = new Json[array.length()];
						for (int i = 0; i < array.length(); ++i)
							{
								returnJSons[i] = new Json(array.getJSONObject(i));
							}
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return returnJSons;
			}

		public String toString()
			{
				return _json.toString();
			}

		public int getArrayIntAt(String arrayName, int index)
			{
				int intAtArray = 0;
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						// An out-of-range index also throws JSONException here, so it returns 0,
						// just as a missing array does.
						intAtArray = array.getInt(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return intAtArray;
			}

		public long getArrayLongAt(String arrayName, int index)
			{
				long longAtArray = 0L;
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						longAtArray = array.getLong(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return longAtArray;
			}

		public String getArrayStringAt(String arrayName, int index)
			{
				String stringAtArray = "";
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						stringAtArray = array.getString(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return stringAtArray;
			}

		public Boolean getArrayBoolAt(String arrayName, int index)
			{
				// Boxed Boolean, but never null, because the default is false.
				Boolean boolAtArray = false;
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						boolAtArray = array.getBoolean(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return boolAtArray;
			}

		public Object getArrayObjectAt(String arrayName, int index)
			{
				// As in get, a failure returns a plain Object rather than null.
				Object obj = new Object();
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						obj = array.get(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return obj;
			}

		public double getArrayDoubleAt(String arrayName, int index)
			{
				double dobAtArray = 0.0;
				try
					{
						JSONArray array = _json.getJSONArray(arrayName);
						dobAtArray = array.getDouble(index);
					} catch (JSONException e)
					{
						Log.e("com.NormeLio.common.json", e.toString());
					}
				return dobAtArray;
			}
	}
