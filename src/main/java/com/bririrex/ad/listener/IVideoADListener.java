/*
 * Callbacks for a video ad's lifecycle: load, failure with a message, click, close, show and a
 * successful user reward, each carrying a Bundle.
 */
package com.bririrex.ad.listener;

import android.os.Bundle;

public interface IVideoADListener {

	/**
	 * 广告加载完成.
	 */
	void onAdLoadComple(Bundle info);

	/**
	 * 广告失败.
	 */
	void onAdFaile(String message, Bundle info);

	/**
	 * 广告点击.
	 */
	void onAdClick(Bundle info);

	/**
	 * 广告关闭.
	 */
	void onAdClose(Bundle info);

	/**
	 * 广告显示.
	 */
	void onAdShow(Bundle info);

	/**
	 * 奖励给用户成功.
	 */
	void onStimulateSuccess(Bundle info);
}
