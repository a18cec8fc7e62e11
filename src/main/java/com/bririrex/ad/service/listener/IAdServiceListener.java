/*
 * Declares the calls an ad channel implements: an init step, support flags, and requests for
 * banner, splash, interstitial and video ads. Each request returns void and takes a listener, so
 * results come back only through that listener, and a banner can be removed with hideBannerAD.
 */
package com.bririrex.ad.service.listener;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bririrex.ad.listener.IBannerADListener;
import com.bririrex.ad.listener.IInterstialADListener;
import com.bririrex.ad.listener.ISplashADListener;
import com.bririrex.ad.listener.IVideoADListener;
import com.bririrex.ad.model.TypeScreenOrientation;

public interface IAdServiceListener {

	public void initAD(Activity activity, Bundle extras);

	public boolean isSupportSplash();

	public boolean isSupportVideo();

	public boolean isSupportJump2MainActivity();

	/**
	 * Takes the banner's position and size as ints, plus a duration, a closable flag and extras.
	 * The code here fixes no units.
	 */
	public void fetchBannerAD(Activity activity, int x, int y,
							  int width, int height, int duration, boolean closable, Bundle extras,
                              IBannerADListener bannerADListener);

	public void hideBannerAD(Activity activity);

	public void fetchSplashAD(Activity activity, ViewGroup viewGroup,
			TypeScreenOrientation screenOrientation, ISplashADListener splashADListener);

	public void fetchInterstialAD(Activity activity, Bundle extras,
			IInterstialADListener interstialADListener);

	public void fetchVideoAD(Activity activity, Bundle extras, IVideoADListener videoADListener);

}
