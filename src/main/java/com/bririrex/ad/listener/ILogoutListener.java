/*
 * Receives the outcome of a logout as an AdResult.
 */
package com.bririrex.ad.listener;

import com.bririrex.ad.model.AdResult;

public interface ILogoutListener {

	/**
	 * 注销结果.
	 */
	void onLogout(AdResult result);
}
