/*
 * Builds a report request from channel settings, device details and caller parameters. Instead of
 * sending it, run saves the URL-encoded query string as a row in the local log table through
 * LogDao.
 */
package com.bririrex.ad.task;

import android.content.Context;
import android.text.TextUtils;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.core.AdFrameCore;
import com.bririrex.ad.db.LogDao;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ReportTask implements Runnable {

	private Context context;
	private LinkedHashMap<String, Object> params;

	public ReportTask(LinkedHashMap<String, Object> params) {
		this.params = params;
		context = AdFrameCore.getInstance().getContext();
	}

	private LinkedHashMap<String, Object> buildParams(LinkedHashMap<String, Object> params) {
		LinkedHashMap<String, Object> header = new LinkedHashMap<>();

		header.put("game", ChannelConfig.productId);
		header.put("platform", ChannelConfig.channel);
		header.put("adChannel", ChannelConfig.adChannel);
		header.put("adChannelId", ChannelConfig.adChannelId);
		header.put("adChannelChildId", ChannelConfig.adChannelChildId);

		header.put("uid", AdFrameCore.getInstance().getUid());
		header.put("deviceId", DeviceInfo.getDeviceId(context));
		header.put("imei", DeviceInfo.getImei(context));
		header.put("macAddress", DeviceInfo.getMACAddress(context));
		header.put("deviceModel", DeviceInfo.getDeviceModel());
		header.put("osVersion", DeviceInfo.getDeviceVersion());
		header.put("sdkVersion", "1.0.0");
		header.put("gameVersion", DeviceInfo.getGameVersion(context));

		header.put("wifiSsid", DeviceInfo.getWifiSSID(context));
		header.put("wifiBssid", DeviceInfo.getWifiBssid(context));
		header.put("bundleId", context.getPackageName());
		// Landscape maps to 1; any other orientation maps to 2.
		header.put("orientation", AdFrameCore.getInstance().getAdSetting().getScreenOrientation() == TypeScreenOrientation.LANDSCAPE ? 1 : 2);
		header.put("ip", DeviceInfo.getLocalIpAddress(context));
		if (params != null) {
			// Caller keys come after the fixed header keys; a caller key equal to a header key
			// replaces that value but keeps the header key's position, since LinkedHashMap keeps
			// the first insertion order.
			header.putAll(params);
		}
		return header;
	}

	/** Builds a URL-encoded query string with "func" first; removes "func" from the map. */
	private String buildQueryString(LinkedHashMap<String, Object> params) {
		if (params == null || params.size() == 0) {
			return "";
		} else {
			StringBuffer buffer = new StringBuffer();
			try {
				// If the map has no func key, String.valueOf turns the null into the text "null".
				buffer.append("func").append("=").append(URLEncoder.encode(String.valueOf(params.get("func")), "UTF-8")).append("&");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Removing func here keeps it from appearing twice; it also changes the map passed in,
			// which in run is the fresh map from buildParams.
			params.remove("func");
			for (String key : params.keySet()) {
				try {
					String value = String.valueOf(params.get(key));
					buffer.append(key).append("=").append(URLEncoder.encode(TextUtils.isEmpty(value) ? "" : value, "UTF-8")).append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Drops the final "&": for {func=a, uid=7} the buffer "func=a&uid=7&" becomes
			// "func=a&uid=7".
			return buffer.substring(0, buffer.length() - 1);
		}

	}

	@Override
	public void run() {
		LinkedHashMap<String, Object> reportParams = buildParams(this.params);
		String request = buildQueryString(reportParams);
		// insertLog returns false without writing when the string is empty.
		LogDao.getInstance().insertLog(request);
	}

}
