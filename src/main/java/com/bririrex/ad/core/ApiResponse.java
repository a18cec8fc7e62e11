/*
 * Wraps a server reply of the form {errno, errmsg, data}. parse stores errno and errmsg in an
 * AdResult and keeps the "data" object for later lookups through getString and getBoolean, and
 * isOK means errno equals 1000. Text that does not parse gives code -990001 and no data, so every
 * lookup then returns its default.
 */
package com.bririrex.ad.core;

import com.bririrex.ad.model.AdResult;

import org.json.JSONObject;

public class ApiResponse {

	private AdResult result = new AdResult();
	private JSONObject data = null;
	
	public ApiResponse() {}
	
	public ApiResponse parse(String resp) {
		JSONObject json = JsonUtils.parse(resp);
		// json is null for empty text and for text that is not valid JSON.
		if (json==null) {
			result.setCodeMsg(-990001);
		} else {
			
			// A missing errno reads as 0, so the reply is not OK. A missing errmsg reads as "".
			int status = JsonUtils.queryAsInt(json, "errno");
			String msg = JsonUtils.queryAsString(json, "errmsg");
			result.setCodeMsg(status, msg);
			
			data = JsonUtils.queryAsObject(json, "data");
		}
		return this;
	}
	
	public AdResult getResult() {
		return result;
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key, null, false);
	}
	
	public boolean getBoolean(String key, JSONObject data, boolean defaultVal) {
		// Passing null for data means "look in this reply's own data object".
		if (data==null) data=this.data;

		boolean result = defaultVal;
		if (data!=null) {
			result = JsonUtils.queryAsBoolean(data, key, defaultVal);
		}
		return result;		
	}
	
	public int getCode() {
		return result.getCode();
	}
	
	public String getMsgLocal() {
		return result.getMsgLocal();
	}

	
	public String getString(String key) {
		return getString(key, null, "");
	}
	
	/**
	 * Returns defaultVal when there is no data object or the key is missing. getString(key) uses
	 * "" as that default.
	 */
	public String getString(String key, JSONObject data, String defaultVal) {
		if (data==null) data=this.data;
		
		String result = defaultVal;
		if(data!=null) {
			String tmp = JsonUtils.queryAsString(data, key, null);
			if (tmp!=null) {
				result = tmp;
			}
		}
		return result;
	}

	public boolean isOK() {
		return result.getCode()==1000;
	}
	
}
