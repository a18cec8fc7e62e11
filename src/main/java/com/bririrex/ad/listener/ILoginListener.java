/*
 * Receives the outcome of a login as an AdResult.
 */
package com.bririrex.ad.listener;

import com.bririrex.ad.model.AdResult;

public interface ILoginListener {

	/**
	 * 登录结果.
	 */
	void onLogin(AdResult result);
}
