/*
 * Lists the channel operations that UserManager calls. Init, login, logout and payFixed report
 * back only through the callback passed in. isSupportCheckPay decides whether UserManager reports
 * orders itself, and getChannelPayParams supplies the string sent with each order request.
 */
package com.bririrex.ad.service.listener;

import android.app.Activity;
import android.os.Bundle;

import com.bririrex.ad.listener.IExitListener;
import com.bririrex.ad.listener.IInitListener;
import com.bririrex.ad.listener.ILoginListener;
import com.bririrex.ad.listener.ILogoutListener;
import com.bririrex.ad.listener.IPayBackListener;
import com.bririrex.ad.model.PayInfo;

public interface IUserServiceListener {

	public void init(Activity activity, IInitListener initListener);

	/**
	 * When this is false, UserManager attaches the PayInfo to successful payments, reports them
	 * through PayResultTask and checks OrderDao for unreported orders before each new payment.
	 */
	public boolean isSupportCheckPay();

	public void login(Activity activity, Bundle extras, ILoginListener loginListener);

	public void logout(Activity activity, Bundle extras,
			ILogoutListener logoutListener);

	public void exitGame(Activity activity, IExitListener exitListener);
	
	public void hideFloat(Activity activity);
	
	public void showFloat(Activity activity);

	/**
	 * UserManager calls this only after the server order succeeds, so the PayInfo already holds
	 * orderId, token, ts and the callback URL.
	 */
	public void payFixed(Activity activity, PayInfo payinfo, IPayBackListener payBackListener);

	/**
	 * 获取渠道支付参数
	 * @param payInfo
	 * @return
	 */
	public String getChannelPayParams(PayInfo payInfo);

}
