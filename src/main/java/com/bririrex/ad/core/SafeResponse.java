/*
 * Copies an HttpResponse and makes sure its body is JSON text. If the original body is not valid
 * JSON, it is replaced with an object holding error -990001, its messages and the original text
 * under "_original_data_". ApiResponse.parse then sees an error code instead of a parse failure.
 */
package com.bririrex.ad.core;

import android.os.Bundle;

import com.bririrex.ad.model.AdResult;
import com.bririrex.ad.model.HttpResponse;

public class SafeResponse extends HttpResponse {

	public SafeResponse(HttpResponse packet) {
		super(packet.status, packet.headers, packet.body);
		
		String json = bodyString();
		if (!JsonUtils.valid(json)) {
			Bundle bundle = new Bundle();
			AdResult result = new AdResult(-990001);
			bundle.putInt("status", result.getCode());
			bundle.putString("message", result.getMsg());
			bundle.putString("lang", result.getMsgLocal());
			bundle.putString("_original_data_", packet.bodyString());
			body = JsonUtils.jsonString(bundle).getBytes();
		}
	}

}
