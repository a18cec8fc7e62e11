/*
 * Callbacks for a splash ad: failure with a message, click, close and show. Unlike the other ad
 * types, it has no load or reward event.
 */
package com.bririrex.ad.listener;

import android.os.Bundle;

public interface ISplashADListener {

	/**
	 * 广告失败.
	 */
	void onAdFaile(String message, Bundle info);

	/**
	 * 广告点击.
	 */
	void onAdClicke(Bundle info);

	/**
	 * 广告关闭.
	 */
	void onAdClose(Bundle info);

	/**
	 * 广告显示.
	 */
	void onAdShow(Bundle info);
}
