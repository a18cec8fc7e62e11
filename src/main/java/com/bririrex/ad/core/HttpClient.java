/*
 * A small HTTP client over HttpURLConnection that posts multipart/form-data bodies, either
 * synchronously or on a new thread. postForm and postFormAsync encode a Bundle with encodePostBody
 * and a fixed boundary; execute sends the body and never throws. A non-2xx status or a caught
 * exception becomes an HttpResponse whose body is a JSON error from AdResult.jsonFormat and whose
 * status is the HTTP code or a negative error code. Each async call starts its own Thread and
 * calls the callback on it.
 */
package com.bririrex.ad.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.HttpResponse;
import com.bririrex.ad.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HttpClient {
	
	/**
	 * Every body uses this same boundary, and encodePostBody writes values unescaped, so no field
	 * value may contain it.
	 */
	private static String BOUNDARY = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
	
	/**
	 * Applied separately to connecting and to reading: 20 gives 20000 ms for each.
	 */
	public static int HTTP_TIME_OUT = 20; // 请求超时（秒）
	
	public HttpClient() {
		if (Integer.parseInt(Build.VERSION.SDK) < 8)
			System.setProperty("http.keepAlive", "false");
	}
	
	private HttpResponse execute(HttpRequest request) {
		
		HttpURLConnection conn = null;

		HttpResponse response = null;
		
		try {
			URL url = new URL(request.url);
			Logger.info("url:"+url);
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(HTTP_TIME_OUT * 1000);
            conn.setReadTimeout(HTTP_TIME_OUT * 1000);
            
            if (request.headers!=null) {
            	for (String k : request.headers.keySet()) {
                	for (String v : request.headers.get(k)) {
                		conn.addRequestProperty(k, v);
                	}
                }
            }
            
            // Appends to the system "http.agent" value. If that property is unset, the agent
            // starts with "null".
            conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + "QWHttpClient");
            if (request instanceof PostRequest) {
            	// 设置整个请求相应的请求头
                conn.setRequestProperty("Connection", "Keep-Alive");
                // This boundary must match the one encodePostBody used for the body.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                
                byte[] body = ((PostRequest) request).body;
                // post方式要设置这两项
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // Fixed-length streaming sends the body without buffering or chunking, so the
                // declared length must equal the bytes written next.
                conn.setFixedLengthStreamingMode(body.length);
                conn.getOutputStream().write(body);
                
                int status = conn.getResponseCode();
                // Example: status 404 gives 404/100 = 4, which counts as an error. The response
                // gets a JSON error body and null headers, and the input stream is never read,
                // since HttpURLConnection throws on it for error codes.
                if (status / 100 != 2) {
                	String result = AdResult.jsonFormat(status, conn.getResponseMessage(), null);
					
                	response = new HttpResponse(status, null, result.getBytes());
                }
            }

            if (response==null) {

                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                byte[] body = readStream(bis);


                // Reached for 2xx responses; the body is read fully into memory.
                response = new HttpResponse(conn.getResponseCode(), conn.getHeaderFields(), body);
            }
       
		} catch (UnknownHostException ehost) {

			ehost.printStackTrace(System.err);
			String result = AdResult.jsonFormat(-990003, null, null);
			
			// Only this branch supplies an empty header map; the other error branches leave
			// headers null.
			response = new HttpResponse(-990003, new Hashtable<String, List<String>>(), result.getBytes());
			
		} catch (SocketTimeoutException etimeout) {

			etimeout.printStackTrace(System.err);
			String result = AdResult.jsonFormat(-990006);
			
			response = new HttpResponse(-990006, null, result.getBytes());
			
		} catch (IOException eio) {
			
			eio.printStackTrace(System.err);
			String result = AdResult.jsonFormat(-990004);
			
			response = new HttpResponse(-990004, null, result.getBytes());
			
		} catch (Exception e) {
			
			e.printStackTrace(System.err);
			String result = AdResult.jsonFormat(-990005);
			
			response = new HttpResponse(-990005, null, result.getBytes());
			
		} finally{
			// Runs on every path, so each request releases its connection.
			if (conn != null) conn.disconnect();
		}
		return response;
	}
	
	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1.
	 */
	private static byte[] readStream(BufferedInputStream is) throws IOException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
		while (true) {
			int bytes_read = is.read(buffer);
			if (bytes_read == -1) break;
			bos.write(buffer, 0, bytes_read);
		}
		return bos.toByteArray();
	}
	
	/**
	 * Returns the string representation of the provided Bundle of
	 * parameters as this is expected by the service.
	 * 
	 * @param parameters
	 *            A Bundle of parameters to encode.
	 * 
	 * @return The string representation of the passed-in parameters.
	 */
	@SuppressLint("NewApi")
	public static String encodePostBody(Bundle parameters, String boundary, String keyIfBundle) {
		// A null Bundle yields an empty body.
		if (parameters == null)
			return "";
		StringBuilder sb = new StringBuilder();
		// A nested bundle's parts follow the delimiter that its parent already wrote.
		if (TextUtils.isEmpty(keyIfBundle)) {
			// Example: {a:"1"} produces "--B\r\nContent-Disposition: form-data;
			// name=\"a\"\r\n\r\n1\r\n--B\r\n", and the closing step turns the final "--B\r\n" into
			// "--B--\r\n". An empty Bundle gives just "--B--\r\n".
			sb.append("--" + boundary + "\r\n");
		}
		for (String key : parameters.keySet()) {
			Object parameter = parameters.get(key);
			
			String k = key;
			if (!TextUtils.isEmpty(keyIfBundle)) {
				// Example: nested Bundle "x" holding {y:"2"} becomes a part named "x[y]".
				k = keyIfBundle + "[" + k + "]";
			}
			
			String v = "";
			if (parameter instanceof Bundle) {
				Bundle bundle = (Bundle)parameter;
				sb.append(encodePostBody(bundle, boundary, k));
				continue;
			} else if (parameter instanceof String) {
				v = (String) parameter;
			} else if (parameter instanceof Integer || parameter instanceof Float || parameter instanceof Double || parameter instanceof Boolean) {
				// Numbers and booleans become their decimal or "true"/"false" text, so Integer 5
				// becomes "5".
				v = "" + parameter;
			} else {
				v = parameter != null ? parameter.toString() : "";
			}
			sb.append("Content-Disposition: form-data; name=\"" + k + "\"\r\n\r\n" + v);
			sb.append("\r\n--" + boundary + "\r\n");
		}
		// The last delimiter written becomes the closing one.
		if (TextUtils.isEmpty(keyIfBundle)) {
			// Drops the "\r\n" after the last boundary so that "--\r\n" can close it.
			sb.setLength(sb.length() - 2);
			sb.append("--\r\n");
		}
		return sb.toString();
	}
	
	public HttpResponse postForm(String url, Bundle params) {
		
		String body = encodePostBody(params, BOUNDARY, "");
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		return execute(new PostRequest(url, null, body.getBytes()));
		
	}
	
	public HttpResponse postBytes(String url, Map<String, List<String>> headers, byte[] body) {
		return execute(new PostRequest(url, headers, body));
	}
	
	public void postFormAsync(String url, Bundle params, final ResultCallback callback) {
		postFormAsync(url, null, params, callback);
	}
	
	public void postFormAsync(String url, Map<String, List<String>> headers, Bundle params, final ResultCallback callback) {
		
		String body = encodePostBody(params, BOUNDARY, "");
		
		Logger.info("post-url:"+url);
		// The logged body includes the sign and the device fields.
		Logger.info("post-body:"+body);
		
		postBytesAsync(url, headers, body.getBytes(), callback);
	}
	
	public void postBytesAsync(final String url, final Map<String, List<String>> headers, final byte[] body, final ResultCallback callback) {
		
		new Thread(){                   // 启动线程，执行相应的方法

			@Override
			public void run() {
				
				// 子线程中发送请求, 完成后回调处理结果
				
				HttpResponse resp = postBytes(url, headers, body);
				
				// execute turns every Exception into a response, so resp is not null here.
				Logger.info("resp:"+resp.bodyString());
				
				if (callback!=null) {
					// The callback runs on this worker thread. ResultCallback wraps resp in a
					// SafeResponse before its handler sees it.
					callback.onResponse(resp);
				}
				
			}
		
		}.start();
	}
	
	private class HttpRequest {
		public String url;
		public Map<String, List<String>> headers;
		
		public HttpRequest(String url, Map<String, List<String>> headers) {
			this.url = url;
			this.headers = headers;
		}
	}
	
	private class PostRequest extends HttpRequest {
		public byte[] body;
		
		public PostRequest(String url, Map<String, List<String>> headers, byte[] body) {
			super(url, headers);
			this.body = body;
		}		
	}
}
