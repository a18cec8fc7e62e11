/*
 * Wraps each raw HttpResponse in a SafeResponse before handing it to the subclass's abstract
 * handler.
 */
package com.bririrex.ad.core;

import com.bririrex.ad.model.HttpResponse;

public abstract class ResultCallback {

	public void onResponse(HttpResponse resp){
		SafeResponse safeResp = new SafeResponse(resp);
		onResponse(safeResp);
	}
	
	public abstract void onResponse(SafeResponse resp);
	
}
