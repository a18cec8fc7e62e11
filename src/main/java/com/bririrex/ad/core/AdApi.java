/*
 * Builds the signed form requests the SDK sends to its server and turns the replies into an
 * AdResult plus a Bundle for listeners. Each request method fills a Bundle with its own fields,
 * verifyOrder and requestOrder also add the shared device and channel fields, then adds an MD5
 * "sign" over selected values and posts the Bundle through a new HttpClient. verifyOrder and
 * getVersion block the calling thread and return the raw HttpResponse. requestOrder, logEvent and
 * fetchPlatformKey post on a background thread and call the listener on that thread. getVersion
 * and fetchPlatformKey read the sign key from AdFrameCore's AdSetting, so that setting must be set
 * first.
 */
package com.bririrex.ad.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.ad.ChannelConfig;
import com.bririrex.ad.listener.IHttpResultListener;
import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.HttpResponse;
import com.bririrex.ad.model.TypeScreenOrientation;
import com.bririrex.ad.util.CommonUtils;
import com.bririrex.ad.util.DeviceInfo;

import org.json.JSONObject;

public class AdApi {

	/**
	 * The endpoint URLs below are built from baseUrl once, when the class initializes, and keep
	 * the base address it held at that moment.
	 */
	private static String baseUrl = "https://api.adplatform.example";
	public static String logUrl = baseUrl + "/log/djlog";
	public static String indexUrl = baseUrl + "/api/index";
	public static String orderUrl = baseUrl + "/getorder/getDJOrder";
	public static String platformKeyUrl = baseUrl + "/api/platformKey";
	public static String verifyOrderUrl = baseUrl + "/getorder/verifyDJOrder";
	public static String versionUrl = baseUrl + "/api/getVersion";
	
	/**
	 * Example: callbackType "pay" and param "42" give baseUrl + "/CallBack/index/pay/42". Neither
	 * part is URL-encoded.
	 */
	public static String buildCallbackUrl(String callbackType, String param) {
		return baseUrl + "/CallBack/index/" + callbackType + "/" + param;
	}
	
	private AdApi() {}
	
	/**
	 * The holder class creates the single instance only when getInstance first touches it, and JVM
	 * class initialization makes that happen exactly once.
	 */
	static class AdApiHolder {
		private static final AdApi INSTANCE = new AdApi();
	}
	
	public static AdApi getInstance() {
		return AdApiHolder.INSTANCE;
	}
	
	/**
	 * Adds the device and channel fields shared by verifyOrder and requestOrder. A key already
	 * present in data is overwritten by the value written here.
	 */
	private void fillCommonParams(Context context, Bundle data) {
		data.putString("apiVersion", "1.0.0"); //版本
		data.putString("adId", ChannelConfig.adChannelId); //广告主平台id
		data.putString("adCid", ChannelConfig.adChannelChildId); //广告主渠道名称
		data.putString("ip", DeviceInfo.getLocalIpAddress(context)); //用户ip

		data.putString("deviceType", "1"); //设备类型1:安卓，2:ios
		data.putString("deviceModel", DeviceInfo.getDeviceModel()); //设备型号
		data.putString("macAddress", DeviceInfo.getMACAddress(context)); //设备mac

		data.putString("deviceId", DeviceInfo.getDeviceId(context)); //设备 imei或 idfa
		data.putString("osVersion", DeviceInfo.getDeviceVersion()); //设备操作系统版本

		data.putString("sdkVersion", "1.0.0"); //sdk版本
		data.putString("gameVersion", DeviceInfo.getGameVersion(context)); //客户端版本号
		data.putString("bundleId", DeviceInfo.getGamePkgName(context)); //包名
	}
	
	/**
	 * 验证订单
	 */
	public HttpResponse verifyOrder(Context context, String uid, String orderId, String token, String ts) {

		
		Bundle data = new Bundle();
		data.putString("platform", ChannelConfig.channel);
		data.putString("game", ChannelConfig.productId);
		data.putString("uid", uid);
		data.putString("orderId", orderId);
		data.putString("token", token);
		data.putString("ts", ts);
		
		fillCommonParams(context, data);
		
		// The parts are token, orderId, ts and then the decoded channel key, joined without
		// separators. Changing their order changes the hash.
		String sign = token+orderId+ts+CommonUtils.decodeChars(ChannelConfig.keyCodesB);
		sign = CommonUtils.md5(sign);
		
		data.putString("sign", sign);
		
		HttpClient httpClient = new HttpClient();
		return httpClient.postForm(verifyOrderUrl, data);
	}
	
	/**
	 * 
	 * @param context
	 * @return null:失败
	 */
	public HttpResponse getVersion(Context context, String game, String platform, String adId, 
			String adCid, String versionCode, TypeScreenOrientation orientation) {
		// resp stays null only if building the JSON or reading the sign key throws. Network and
		// HTTP errors come back from HttpClient as an HttpResponse with an error status instead.
		HttpResponse resp = null;
		try {
			JSONObject json = new JSONObject();
			json.put("game", game);
			json.put("platform", platform);
			json.put("versionCode", versionCode);
			// LANDSCAPE maps to 1, and any other value, null included, maps to 2.
			json.put("orientation", orientation==TypeScreenOrientation.LANDSCAPE?1:2); // 1横屏 2竖屏
			json.put("adChannelId", adId);
			json.put("adChannelChildId", adCid);
			json.put("deviceId", DeviceInfo.getDeviceId(context));
			String data = json.toString();
			
			Bundle bundle = new Bundle();
			bundle.putString("data", data);
			// The sign is the MD5 of this exact JSON text followed by the sign key, so the "data"
			// field must carry the same string. If no AdSetting is set, this line throws, the
			// exception is caught, and the method returns null.
			bundle.putString("sign", CommonUtils.md5(data+AdFrameCore.getInstance().getAdSetting().getSignKey()));
			
			HttpClient httpClient = new HttpClient();
			resp = httpClient.postForm(versionUrl, bundle);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * Convenience overload that sends the order as a normal user (testUser false).
	 */
	public void requestOrder(Context context, String uid, String roleId, String goodsId, int cash, String orderId, String recordID, final IHttpResultListener listener) {
		requestOrder(context, uid, roleId, goodsId, cash, orderId, recordID, false, listener);
	}
	
	/**
	 * 请求订单
	 */
	public void requestOrder(Context context, String uid, String roleId, String goodsId, int cash, String orderId, String recordID, boolean testUser, final IHttpResultListener listener) {
		
		Bundle data = new Bundle();
		
		String platform = ChannelConfig.channel;
		String game = ChannelConfig.productId;
		// The zone is fixed at "1", and the same value goes into the sign below.
		String serverId = "1";
		String payCash = cash+"";
		String ts = CommonUtils.timestamp();
		
		data.putString("platform", platform);
		data.putString("game", game);
		data.putString("zone", serverId);
		data.putString("channelParam", roleId==null?"":roleId);
		// amount is stored as an int. encodePostBody writes it as decimal text, matching payCash
		// in the sign.
		data.putInt("amount", cash);
		data.putString("uid", uid);
		data.putString("goodsId", goodsId);
		data.putString("payExt", orderId);
		data.putString("time", ts);
		
		fillCommonParams(context, data);
		
		data.putString("is_debug", "0"); //0正式 1测试

		// For test users, the channel name is also sent as "flag".
		if (testUser) {
			data.putString("flag", platform);
		}
		
		// The sign covers platform, game, zone, amount, uid, roleId (empty when null), time and
		// recordID, concatenated in that order. recordID itself is not a form field. A null
		// recordID contributes the text "null".
		String sign = platform+game+serverId+payCash+uid+(roleId==null?"":roleId)+ts+recordID;
		sign = CommonUtils.md5(sign);
		data.putString("sign", sign);
		
		HttpClient httpClient = new HttpClient();
		// The callback runs on HttpClient's worker thread, not on the caller's thread.
		httpClient.postFormAsync(orderUrl, data, new ResultCallback(){

			@Override
			public void onResponse(SafeResponse resp) {
				// SafeResponse guarantees a JSON body, so ApiResponse always produces a code:
				// either the server's errno or -990001.
				ApiResponse apiResponse = new ApiResponse().parse(resp.bodyString());

				Bundle bundle = new Bundle();
				AdResult result = null;
				// On success, any order field missing from the reply becomes "". On failure, the
				// listener still gets an empty Bundle rather than null.
				if (apiResponse.isOK()) {
					
					bundle.putString("orderId", apiResponse.getString("orderid"));
					bundle.putString("channelRet", apiResponse.getString("channelRet"));
					bundle.putString("token", apiResponse.getString("token"));
					bundle.putString("ts", apiResponse.getString("ts"));
					result = new AdResult(1000, "success");
					
				} else {
					
					result = new AdResult(-991018, apiResponse.getResult().getMsgLocal());
				}
				
				// This is the only callback here that checks listener for null.
				if (listener!=null) {
					listener.onResult(result, bundle);
				}
			}});
		
	}
	
	/*
	 * 日志上报
	 */
	public void logEvent(Bundle logData, final IHttpResultListener listener) {
		
		// logData is posted as given, with no common fields and no sign added.
		HttpClient client = new HttpClient();
		client.postFormAsync(logUrl, logData, new ResultCallback() {

			@Override
			public void onResponse(SafeResponse resp) {
				ApiResponse apiResponse = new ApiResponse().parse(resp.bodyString());
				// listener must not be null, because it is called without a check on the worker
				// thread.
				if (apiResponse.isOK()) {
					listener.onResult(AdResult.succ, null);
				} else {
					listener.onResult(AdResult.withCode(-990000), null);
				}
			}});
	}
	
	/**
	 * 获取我们平台的码
	 */
	public void fetchPlatformKey(final IHttpResultListener listener) {

		try {
			JSONObject json = new JSONObject();
			// The channel name is sent as its MD5 hash, not as plain text.
			json.put("platform", CommonUtils.md5(ChannelConfig.channel));
			json.put("game", ChannelConfig.productId);
			json.put("adChannelId", ChannelConfig.adChannelId);
			json.put("adChannelChildId", ChannelConfig.adChannelChildId);
			
			String data = json.toString();
			
			Bundle bundle = new Bundle();
			bundle.putString("data", data);
			bundle.putString("sign", CommonUtils.md5(data+AdFrameCore.getInstance().getAdSetting().getSignKey()));
			
			HttpClient httpClient = new HttpClient();
			httpClient.postFormAsync(platformKeyUrl, bundle, new ResultCallback(){

				@Override
				public void onResponse(SafeResponse resp) {
					ApiResponse apiResponse = new ApiResponse().parse(resp.bodyString());
					
					if (apiResponse.isOK()) {
						String platform = apiResponse.getString("platform");
						String server = apiResponse.getString("server");
						String ip = apiResponse.getString("ip");
						// A success reply without "platform" is still reported as failure
						// (-990000).
						if (TextUtils.isEmpty(platform)) {
							listener.onResult(AdResult.withCode(-990000), null);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("platform", platform);
							// "server" and "ip" are copied only when non-empty, so readers must
							// handle an absent key.
							if (!TextUtils.isEmpty(server)) {
								bundle.putString("server", server);
							}
							if (!TextUtils.isEmpty(ip)) {
								bundle.putString("ip", ip);
							}
							listener.onResult(AdResult.withCode(1000), bundle);
						}
					} else {
						listener.onResult(AdResult.withCode(-990000), null);
					}
					
					
				}});
			
		} catch (Exception e) {
			e.printStackTrace();
			// When building the request fails, the listener is called synchronously on the
			// caller's thread instead of a worker thread.
			listener.onResult(AdResult.withCode(-990000), null);
		}
		
	}
	
}
