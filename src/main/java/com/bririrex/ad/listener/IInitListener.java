package com.bririrex.ad.listener;

/**
 * Initialization outcome. Failure carries a plain reason string, not an AdResult.
 */
public interface IInitListener {

	/**
	 * 初始化成功. 
	 */
	void onSuccess();

	/**
	 * 初始化失败.
	 *
	 * @param errorMsg 失败原因
	 */
	void onFailed(String errorMsg);
}
