/*
 * Process-wide holder of the SDK session: app context, user id, encoded channel, IP, AdSetting and
 * Properties, which AdApi and others reach through getInstance. start(activity) stores the
 * application context, logs an activation event, starts the periodic event upload and runs an
 * update check. close stops the uploader and clears the session fields but keeps the context. uid
 * is volatile, so a value set on one thread is seen by readers on the HTTP worker threads.
 */
package com.bririrex.ad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.log.EventLogger;
import com.bririrex.ad.model.AdSetting;
import com.bririrex.ad.service.EventUploader;
import com.bririrex.ad.service.UpdateChecker;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.DeviceInfo;

import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFrameCore {
	
	private volatile String uid = "";
	private String ip;
	private Context context;
	private AdSetting adSetting;
	private String enAdChannel;
	private Properties properties;
	
	private AdFrameCore() {}
	
	public static AdFrameCore getInstance() {
		return AdFrameCoreHolder.INSTANCE;
	}
	
	static class AdFrameCoreHolder {
		private static final AdFrameCore INSTANCE = new AdFrameCore();
	}
	
	/**
	 * After close, getAdSetting returns null. AdApi.getVersion then returns null and
	 * fetchPlatformKey reports -990000 until setAdSetting is called again.
	 */
	public void close() {
		EventUploader.getInstance().close();
		
		uid = "";
		enAdChannel = "";
		ip = "";
		adSetting = null;
		properties = null;
	}
	
	private volatile boolean isInit;

	
	public AdSetting getAdSetting() {
		return adSetting;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Needs start or setContext to have run first; until then the stored context is null.
	 */
	public String getDeviceId() {
		return DeviceInfo.getDeviceId(context);
	}
	
	public String getEnAdChannel() {
		return enAdChannel;
	}
	
	public String getIp() {
		return ip;
	}
	
	/**
	 * adSetting must be set, since only JSONException is caught here. The extras are serialized
	 * into a nested JSON string, so {a:1} becomes channelParam "{\"a\":1}". A JSONException
	 * part-way through returns the keys added so far.
	 */
	public String getLoginSuccString(Bundle extras) {
		JSONObject data = new JSONObject();
		try {
			data.put("platform", enAdChannel);
			data.put("game", adSetting.getProductId());

			JSONObject cp = new JSONObject();
			if (extras!=null) {
				Set<String> keys = extras.keySet();
				for (String k : keys) {
					cp.put(k, extras.get(k));
				}
			}
			data.put("channelParam", cp.toString());
			data.put("time", CommonUtils.timestamp());
			data.put("adId", ChannelConfig.adChannelId);
			data.put("adCid", ChannelConfig.adChannelChildId);
			data.put("deviceId", DeviceInfo.getDeviceId(context));
			data.put("ip", ip);
			data.put("imei", DeviceInfo.getImei(context));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public String getUid() {
		return uid;
	}
	
	public String md5(String str) {
		return CommonUtils.md5(str);
	}
	
	public void setAdSetting(AdSetting adSetting) {
		this.adSetting = adSetting;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setEnAdChannel(String enAdChannel) {
		this.enAdChannel = enAdChannel;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void start(final Activity activity) {
		// Stores the application context rather than the Activity, so the long-lived singleton
		// does not hold on to the Activity.
		context = activity.getApplicationContext();
		EventLogger.getInstance().logActive();
		EventUploader.getInstance().startUploadTimer();
		new UpdateChecker(activity).execute();
	}

}
