/*
 * A JSONObject that treats the text null as a missing value: getString and optString return Java
 * null for it, and put stores JSONObject.NULL for a null or "null" value.
 */
package io.selvedex.sdk.data;

import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonObject extends JSONObject {
	public SafeJsonObject() {
		super();
	}

	public SafeJsonObject(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	@Override
	public String getString(String name) throws JSONException {
		String s = super.getString(name);
		if ( CommonUtils.isNull(s)) return s;
		if ("null".equals(s)) return null;
		return s;
	}

	@Override
	public String optString(String name) {
		String s = super.optString(name);
		if ("null".equals(s)) return null;
		return s;
	}

	@Override
	public JSONObject put(String name, Object value) {
		try {
			return super.put(name, ( value == null || value.equals("null") ) ? JSONObject.NULL : value);
		} catch (JSONException e) {
			// put does not declare JSONException, so the checked exception is rethrown unchanged
			// instead of being wrapped.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
