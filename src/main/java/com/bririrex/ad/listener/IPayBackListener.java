/*
 * Receives the outcome of a payment as an AdResult.
 */
package com.bririrex.ad.listener;

import com.bririrex.ad.model.AdResult;

public interface IPayBackListener {

	/**
	 * 支付结果.
	 */
	void onPay(AdResult result);
}
